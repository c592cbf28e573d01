/*
 * Supplies the fixed title strings for file and directory selection dialogs.
 */
package norterex;

public final class FileDialogTitles
{
    public static String getCommittableFilesTitle()
    {
        return ("Select Committable Files");
    }


    public static String getDirectoryTitle()
    {
        return ("Select Directory");
    }
}
