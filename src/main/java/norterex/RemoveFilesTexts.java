/*
 * Fixed English strings for removing files from the repository, including the prompt for untracked
 * directories and the warning that deleting local files can't be undone.
 */
package norterex;

public final class RemoveFilesTexts {

    public static String localizedRemoveName() {
        return DialogStrings.appendEllipsis(removeName());
    }

    /**
     * For "build", this asks whether to remove the untracked directory 'build'.
     */
    public static String untrackedDirectoryQuestion(final String dirPath) {
        return "Do you really want to remove the untracked directory '" + dirPath + "'?";
    }

    /**
     * Chains through removeLabel.
     */
    public static String removeName() {
        return removeLabel();
    }

    public static String removeDescription() {
        return "Remove selected files or directories from repository.";
    }

    public static String deleteLocalFilesLabel() {
        return "Delete local files";
    }

    public static String removeLabel() {
        return "Remove";
    }

    public static String removeTitle() {
        return "Remove";
    }

    public static String deleteWarning() {
        return "All local files will be deleted and this deletion can't be undone anymore.";
    }
}
