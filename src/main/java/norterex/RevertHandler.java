package norterex;

import org.jetbrains.annotations.NotNull;

final class RevertHandler extends CommitActionBase {
    private final MercurialViewContext context;

    public RevertHandler(@NotNull CommitSelectionModel model,
            @NotNull MercurialViewContext context) {
        super(model);
        this.context = context;
        register();
    }

    @Override
    protected boolean computeApplicable(@NotNull Object selection) {
        CommitSelectionModel model = (CommitSelectionModel) selection;
        // A missing ref node or a detached one hides the action; canRevert() only decides whether
        // a shown action is enabled.
        RefNode2 node = model.getMode().getRefNode();
        return node != null && !node.isDetached();
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object selection) {
        CommitSelectionModel model = (CommitSelectionModel) selection;
        return model.getMode().canRevert();
    }

    @Override
    protected void performOn(@NotNull Object selection) {
        CommitSelectionModel model = (CommitSelectionModel) selection;
        DialogParent parent = context.getDialogParent();
        // Despite the handler's name, the selected node and root go through the merge confirmation
        // of MergeBranchAction.
        MergeBranchAction.confirmMerge(model.getMode().getSelectedNode(), model.getRoot(),
                context, parent);
    }
}
