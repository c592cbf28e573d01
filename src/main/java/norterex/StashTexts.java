/*
 * Fixed English strings of the stash commands: stash all or a selection, save, apply, drop and
 * rename. Singular or plural is chosen from the count, and the apply and drop labels are shortened
 * on Linux.
 */
package norterex;

public class StashTexts {

    public static String localizedStashAllName() {
        return DialogStrings.appendEllipsis("Stash All");
    }

    /**
     * Plural only above one: 3 gives "Do you want to drop the selected 3 stashes?", while 1, 0 or
     * a negative count gives the singular question.
     */
    public static String dropSelectedPrompt(final int stashCount) {
        return stashCount > 1 ? "Do you want to drop the selected " + stashCount + " stashes?" : "Do you want to drop the selected stash?";
    }

    public static String localizedStashSelectionName() {
        return DialogStrings.appendEllipsis("Stash Selection");
    }

    /**
     * Uses the same rule, so 2 gives Drop Stashes and 1 gives Drop Stash.
     */
    public static String dropStashTitle(int stashCount) {
        return stashCount > 1 ? "Drop Stashes" : "Drop Stash";
    }

    public static String saveStashLabel() {
        return saveStashName();
    }

    public static String saveStashDescription() {
        return "Stash current local changes.";
    }

    public static String localizedApplyStashName() {
        return DialogStrings.appendEllipsis(applyStashName());
    }

    /**
     * On Linux only the verb Apply is shown; elsewhere the full Apply Stash text is shown.
     */
    public static String applyStashLabel() {
        return Platform2.isLinux() ? "Apply" : applyStashName();
    }

    public static String applyStashDescription() {
        return "Reapply local changes from a stash.";
    }

    public static String localizedDropStashName() {
        return DialogStrings.appendEllipsis(dropStashName());
    }

    /**
     * Follows the same platform rule as applyStashLabel, giving Drop on Linux.
     */
    public static String dropStashLabel() {
        return Platform2.isLinux() ? "Drop" : dropStashName();
    }

    public static String dropStashDescription() {
        return "Drop one or more stashes from the repository.";
    }

    public static String saveStashName() {
        return "Save Stash";
    }

    public static String applyStashName() {
        return "Apply Stash";
    }

    public static String applyName() {
        return "Apply";
    }

    public static String applyAndDropName() {
        return "Apply & Drop";
    }

    public static String dropStashName() {
        return "Drop Stash";
    }

    public static String droppedChangesWarning() {
        return "The stashed changes will be lost.";
    }

    public static String localizedRenameStashName() {
        return DialogStrings.appendEllipsis("Rename Stash");
    }

    public static String renameName() {
        return "Rename";
    }
}
