/*
 * Links a commit selection to closing branch heads. The applicability check asks
 * MercurialCloseBranchAction whether the selection's mode has branch heads. Performing the action
 * passes that mode, with the context's settings and dialog parent, to its close-branch
 * confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CloseBranchHeadsHandler extends CommitActionBase {
    private final MercurialViewContext context;

    public CloseBranchHeadsHandler(@NotNull CommitSelectionModel model,
            @NotNull MercurialViewContext context) {
        super(model);
        this.context = context;
        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object o) {
        // The cast expects the base class to hand over the CommitSelectionModel as a plain Object;
        // any other type throws ClassCastException.
        CommitSelectionModel model = (CommitSelectionModel) o;
        return MercurialCloseBranchAction.hasBranchHeads(model.getMode());
    }

    @Override
    protected void performOn(@NotNull Object o) {
        CommitSelectionModel model = (CommitSelectionModel) o;
        MercurialCloseBranchAction.confirmCloseBranch(model.getMode(), context.getSettings(), context.getDialogParent());
    }
}
