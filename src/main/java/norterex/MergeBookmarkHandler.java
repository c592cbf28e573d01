package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeBookmarkHandler extends CommitActionBase {
    private final MercurialViewContext context;

    public MergeBookmarkHandler(@NotNull CommitSelectionModel model,
            @NotNull MercurialViewContext context) {
        super(model);
        this.context = context;
        register();
    }

    @Override
    protected boolean computeApplicable(@NotNull Object selection) {
        CommitSelectionModel model = (CommitSelectionModel) selection;
        // A missing ref node or the current one hides the action; a single selected bookmark only
        // decides whether a shown action is enabled.
        HgRefNode node = model.getMode().getSingleBookmark();
        return node != null && !node.isMerge();
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object selection) {
        CommitSelectionModel model = (CommitSelectionModel) selection;
        return model.getMode().hasSingleBookmark();
    }

    @Override
    protected void performOn(@NotNull Object selection) {
        CommitSelectionModel model = (CommitSelectionModel) selection;
        DialogParent parent = context.getDialogParent();
        // The selected node and root go through the merge confirmation
        // of MergeBranchAction.
        MergeBranchAction.confirmMerge(model.getMode().requireSingleBookmark(), model.getRoot(),
                context, parent);
    }
}
