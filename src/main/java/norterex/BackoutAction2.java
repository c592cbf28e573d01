package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Backs out the selected changeset after a guard check and a confirmation dialog.
 */
public final class BackoutAction2 extends MercurialActionBase<ChangesSelection> {

    private final ChangeSelectionModel changeModel;
    private final StageAction stageAction;
    private final UnstageAction unstageAction;

    public BackoutAction2(@NotNull ChangesSelection filterModel,
        @NotNull ChangeSelectionModel changeModel, @NotNull StageAction stageAction,
        @NotNull UnstageAction unstageAction, @NotNull MercurialViewContext context) {
        super(filterModel, context);
        this.changeModel = changeModel;
        this.stageAction = stageAction;
        this.unstageAction = unstageAction;
        updateState();
    }

    @Override
    protected boolean isEnabled(@NotNull ChangesSelection filterModel) {
        return filterModel.getSelectedNode() != null;
    }

    @Override
    protected void perform(@NotNull ChangesSelection filterModel) {
        final ChangesetNode selectedNode = (ChangesetNode) Assertions.notNull(filterModel.getSelectedNode());
        final ChangesNode data = selectedNode.getChangeset();
        DialogOwner callback = viewContext.getDialogOwner();
        // Stops before any dialog opens if the guard rejects this changeset.
        if (BackoutGuard.isRejected(selectedNode, viewContext)) return;
        final BackoutDialog dialog = new BackoutDialog(data, stageAction, unstageAction,
            changeModel.getSelectedFiles(selectedNode), callback);
        dialog.show(new DialogCallback() {
            @Override
            protected void onConfirmed() {
                // The revision to back out is read from the dialog when confirmed, not from the
                // selection.
                RevisionId node = dialog.getSelectedRevision();
                viewContext.getCommandHost().execute(new BackoutOperation(selectedNode, node),
                    new BaseOutputSource("Backout"));
            }
        });
    }
}
