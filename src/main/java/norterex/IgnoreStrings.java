package norterex;

/**
 * User-visible texts for the ignore prompts, buttons and dialog title, and the Ignore command's menu
 * title, toolbar label and description.
 */
public class IgnoreStrings {

    public static String getNameHint() {
        return "Ignore explicitly (e.g. 'Makefile')";
    }

    public static String getPatternHint() {
        return "Ignore as pattern (e.g. '*.obj')";
    }

    public static String getDirectoryPrompt(String name) {
        // The name is inserted between quotes exactly as given, with no escaping.
        return "Do you want to ignore directory '" + name + "'?";
    }

    public static String getDirectoryDescription() {
        return "The directory name will be added to the ignore file. " +
                "If the ignore file does not exist, it will be created.";
    }

    public static String getIgnoreButtonText() {
        return "Ignore";
    }

    public static String getEditIgnoreTitle() {
        return "Edit Ignore File";
    }

    /**
     * Menu title; the command opens a dialog, so it ends in an ellipsis.
     */
    public static String getTitle() {
        return DialogStrings.appendEllipsis(getName());
    }

    public static String getName() {
        return "Ignore";
    }

    public static String getLabel() {
        return "Ignore";
    }

    public static String getDescription() {
        return "Ignore the selected files, either by name or by a pattern.";
    }
}
