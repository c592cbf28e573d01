/*
 * Fixed English strings of the merge command and of aborting a merge, rebase, cherry-pick or
 * revert. Names are chained: name returns rawName, localizedName adds the dialog ellipsis to it,
 * and abortLabel and abortActionName both return abortName. Editing a base method therefore
 * changes every text built on it.
 */
package norterex;

public class MergeTexts {

    public static String localizedName() {
        return DialogStrings.appendEllipsis(rawName());
    }

    /**
     * Inserts the target verbatim, so "main" gives "How to merge from main?".
     */
    public static String mergeQuestion(final String target) {
        return "How to merge from " + target + "?";
    }

    public static String name() {
        return rawName();
    }

    public static String description() {
        return "Merge changes from other branches.";
    }

    public static String rawName() {
        return "Merge";
    }

    public static String menuName() {
        return "Merge";
    }

    public static String fastForwardName() {
        return "Fast-Forward";
    }

    public static String toWorkingTreeName() {
        return "Merge to Working Tree";
    }

    public static String createMergeCommitName() {
        return "Create Merge-Commit";
    }

    public static String pushedWarning() {
        return "At least one of the selected commits has not been pushed yet, hence cherry-pick is only local and won't be translated to SVN (mergeinfo).";
    }

    public static String actionName() {
        return "Merge";
    }

    public static String selectionHint() {
        return "Select the branch or commit to merge and how they should be merged into the Working Tree.";
    }

    /**
     * Base text for abortLabel and abortActionName; the rebase, merge, cherry-pick and revert
     * variants below have their own literal texts.
     */
    public static String abortName() {
        return "Abort";
    }

    public static String abortLabel() {
        return abortName();
    }

    public static String abortDescription() {
        return "Abort the current merging or rebasing state.";
    }

    public static String abortActionName() {
        return abortName();
    }

    public static String abortRebaseName() {
        return "Abort Rebase";
    }

    public static String abortMergeName() {
        return "Abort Merge";
    }

    public static String abortCherryPickName() {
        return "Abort Cherry-Pick";
    }

    public static String abortRevertName() {
        return "Abort Revert";
    }
}
