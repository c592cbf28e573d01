/*
 * Fixed English strings for editing the message of the last commit: the dialog title and
 * description, and errors for when there is nothing to edit or the repository is in a blocking
 * state.
 */
package norterex;

public final class EditCommitTexts {

    public static String localizedName() {
        return DialogStrings.appendEllipsis(name());
    }

    /**
     * Inserts the state as given, so "rebasing" gives "The repository must not be in rebasing
     * state."
     */
    public static String wrongStateMessage(final String state) {
        return "The repository must not be in " + state + " state.";
    }

    public static String name() {
        return "Edit Last Commit Message";
    }

    public static String cantEditMessage() {
        return "Can't edit the last commit's message.";
    }

    public static String noCommitToEdit() {
        return "There is no commit to edit.";
    }

    public static String editTitle() {
        return "Edit the last commit's message";
    }

    public static String editDescription() {
        return "You can modify the HEAD commit message here.";
    }
}
