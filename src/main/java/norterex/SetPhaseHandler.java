package norterex;

import org.jetbrains.annotations.NotNull;

final class SetPhaseHandler extends CommitActionBase<CommitSelectionModel> {

    final MercurialViewContext context;

    public SetPhaseHandler(@NotNull CommitSelectionModel model,
            @NotNull MercurialViewContext context) {
        super(model);
        this.context = context;
        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull CommitSelectionModel model) {
        // The action is offered only when the model has exactly one entry with its commit loaded;
        // execute relies on that and asserts a single commit.
        return model.getSingleEntry(false) != null && model.getSingleCommit() != null;
    }

    @Override
    protected void performOn(@NotNull final CommitSelectionModel model) {
        final LogEntry entry = Assertions.checkNotNull(model.getSingleCommit());
        // The dialog starts from the commit's current phase, taken from entry.getFileChanges().
        final SetPhaseDialog dialog = new SetPhaseDialog(entry.getFileChanges(),
                context.getDialogParent());
        dialog.show(new ConfirmOrDeclineAction() {
            @Override
            protected void onConfirmed() {
                // Runs only once the dialog is affirmed; getPhase() then returns the chosen phase
                // rather than the initial one.
                context.getSettings().execute(
                        new SetPhaseOperation(model.getRoot(), entry.getRevision(), dialog.getPhase()),
                        new BaseOutputSource("Change Phase"));
            }
        });
    }
}
