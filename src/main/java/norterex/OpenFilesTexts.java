/*
 * Builds the warning and error texts for opening many files, inserting the count or limit and an
 * action verb as given.
 */
package norterex;

public final class OpenFilesTexts {

    public static String openName() {
        return "Open";
    }

    /**
     * For 5 and "open", this gives "Do you really want to open 5 files at once?".
     */
    public static String confirmOpenMessage(int fileCount, String action) {
        return "Do you really want to " + action + " " + fileCount + " files at once?";
    }

    public static String openLimitWarning(int openLimit, String action) {
        return "This warning occurs when you try to " + action + " more than " + openLimit + " files at once. You can change this limit in the Preferences.";
    }

    public static String openLimitError(int openLimit, String action) {
        return "Can't " + action + " more than " + openLimit + " files at once.";
    }

    public static String limitExplanation() {
        return "This limit is to avoid exhaustive memory usage.";
    }
}
