package norterex;

import org.jetbrains.annotations.NotNull;

public class HgRepositoryStateCheck {
    /**
     * Checks the state of the specified repository and returns if it is excluded or not.
     */
    public static boolean isExcluded(@NotNull RepoState state,
                                     @NotNull MercurialViewContext context) {
        // An empty repository counts as excluded; the check shows its own message on the dialog
        // parent.
        if (!MercurialActionBase.checkRepositoryNotEmpty(state, context.getDialogParent()))
            return true;
        // Checks run in order and stop at the first one that reports an in-progress rebase,
        // cherry-pick or merge, so only one warning is shown.
        if (MercurialRebaseAction.start(state, context) ||
                MercurialCherryPickAction.startCherryPick(state, context) ||
                MergeContinueAction.showMergeInProgressWarning(state, context))
            return true;
        return false;
    }
}
