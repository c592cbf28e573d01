/*
 * Fixed English texts for the unstage dialog and its no-files warning, read by UnstageTask.
 */
package norterex;

public class UnstageStrings extends BaseUnstageStrings {

    public static String getDescription() {
        return "Revert staged changes from the Index to the working tree";
    }

    public static String getSelectionPrompt() {
        return "Select the files to unstage from the Index.";
    }

    public static String getTitle() {
        return "Unstage";
    }

    public static String getNoFilesMessage() {
        return "No files found that could be unstaged.";
    }

    public static String getNoMatchMessage() {
        return "Could not find files with staged changes.";
    }
}
