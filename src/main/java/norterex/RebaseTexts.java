/*
 * Fixed English strings of the rebase commands: rebase to or from HEAD, continue, skip and abort
 * of a running rebase, interactive rebase, and modify or split commit. Every localized method adds
 * the dialog ellipsis, mostly to a literal; only localizedModifyOrSplitName reuses another method.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseTexts {

    public static String rebaseName() {
        return "Rebase";
    }

    public static String localizedRebaseToHead() {
        return DialogStrings.appendEllipsis("Rebase to HEAD");
    }

    public static String localizedRebaseHeadTo() {
        return DialogStrings.appendEllipsis("Rebase HEAD To");
    }

    public static String rebaseHeadDescription() {
        return "Apply the HEAD commits to the selected commit.";
    }

    public static String rebaseLabel() {
        return "Rebase";
    }

    public static String localizedContinueName() {
        return DialogStrings.appendEllipsis("Continue");
    }

    public static String continueDescription() {
        return "Continue the rebase operation after having resolved all conflicts.";
    }

    public static String localizedSkipName() {
        return DialogStrings.appendEllipsis("Skip");
    }

    public static String skipDescription() {
        return "Continue the rebase operation by skipping the current patch.";
    }

    public static String localizedAbortName() {
        return DialogStrings.appendEllipsis("Abort");
    }

    public static String abortDescription() {
        return "Restore the original branch and abort the rebase operation.";
    }

    /**
     * Its text, Rebase Interactive From, differs from the one interactiveRebaseName returns.
     */
    public static String localizedInteractiveFrom() {
        return DialogStrings.appendEllipsis("Rebase Interactive From");
    }

    @NotNull
    public static String interactiveRebaseName() {
        return "Rebase Interactive";
    }

    public static String localizedModifyOrSplitName() {
        return DialogStrings.appendEllipsis(modifyOrSplitName());
    }

    @NotNull
    public static String modifyOrSplitName() {
        return "Modify or Split Commit";
    }
}
