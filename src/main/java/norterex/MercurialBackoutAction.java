package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Backs out the selected changeset after a guard check and a confirmation dialog.
 */
public final class MercurialBackoutAction extends MercurialActionBase {

    private final NodeResolver changeModel;
    private final LogContext stageAction;
    private final WindowStateProvider unstageAction;

    public MercurialBackoutAction(@NotNull HgRepositorySelection filterModel,
        @NotNull NodeResolver changeModel, @NotNull LogContext stageAction,
        @NotNull WindowStateProvider unstageAction, @NotNull MercurialViewContext context) {
        super(filterModel, context);
        this.changeModel = changeModel;
        this.stageAction = stageAction;
        this.unstageAction = unstageAction;
        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection filterModel) {
        return filterModel.getSingleSelection() != null;
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection filterModel) {
        final HgRepositoryNode selectedNode = Assertions.checkNotNull(filterModel.getSingleSelection());
        final ChangesNode data = selectedNode.getTreeNode();
        DialogParent callback = context.getDialogParent();
        // Stops before any dialog opens if the guard rejects this changeset.
        if (HgRepositoryStateCheck.isExcluded(selectedNode, context)) return;
        final BackoutDialog dialog = new BackoutDialog(data, stageAction, unstageAction,
            changeModel.resolve(selectedNode), callback);
        dialog.show(new ConfirmOrDeclineAction() {
            @Override
            protected void onConfirmed() {
                // The revision to back out is read from the dialog when confirmed, not from the
                // selection.
                TextSource2 node = dialog.getRevision();
                context.getSettings().execute(new BackoutOperation(selectedNode, node),
                    new BaseOutputSource("Backout"));
            }
        });
    }
}
