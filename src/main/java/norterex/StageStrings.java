/*
 * Fixed English texts for the stage dialog and its no-files warning, read by StageTask.
 */
package norterex;

public class StageStrings extends BaseStrings {

    public static String getDescription() {
        return "Save working tree changes in the Index for later commit";

    }

    public static String getSelectionPrompt() {
        return "Select the files to stage to the Index.";
    }

    public static String getTitle() {
        return "Stage";
    }

    public static String getNoFilesMessage() {
        return "No files found that could be staged.";
    }

    public static String getNoMatchMessage() {
        return "Could not find files with modified working tree, untracked or missing files.";
    }
}
