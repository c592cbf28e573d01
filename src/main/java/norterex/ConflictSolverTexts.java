package norterex;

/**
 * User-facing texts of the Conflict Solver.
 */
public class ConflictSolverTexts extends BaseStrings {

    public static String getFileMenuName() {
        return "File";
    }

    public static String getMergeMenuName() {
        return "Merge";
    }

    public static String getViewMenuName() {
        return "View";
    }

    public static String getNavigationMenuName() {
        return "Navigation";
    }

    public static String getWindowMenuName() {
        return "Window";
    }

    public static String getOpenBaseName() {
        return "Open Base Changes";
    }

    public static String getPreviousConflictName() {
        return "Previous Conflict";
    }

    public static String getPreviousConflictLabel() {
        return "Previous";
    }

    public static String getPreviousConflictDescription() {
        return "Go to the previous conflict.";
    }

    public static String getNextConflictName() {
        return "Next Conflict";
    }

    public static String getNextConflictLabel() {
        return "Next";
    }

    public static String getNextConflictDescription() {
        return "Go to the next conflict.";
    }

    public static String getConflictWarningTitle() {
        return "Unresolved Conflicts";
    }

    public static String getConflictWarningMessage() {
        return "The file still contains conflicts. Do you want to mark it as resolved anyway?";
    }

    public static String getConflictWarningConfirmLabel() {
        return "Mark Resolved";
    }

    public static String getConflictWarningCheckboxLabel() {
        return "Do not show this warning again";
    }
}
