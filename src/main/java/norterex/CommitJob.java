/*
 * Confirm handler for CommitDialog. It turns the dialog's result snapshot into a CommitOperation
 * over the checked paths and runs it with output labelled Commit.
 */
package norterex;

class CommitJob extends ConfirmOrDeclineAction {
    final CommitDialog dialog;
    final HgPendingMessage selection;
    final CommitDialogOpener parent;

    CommitJob(CommitDialogOpener parent, CommitDialog dialog, HgPendingMessage selection) {
        super();
        this.parent = parent;
        this.dialog = dialog;
        this.selection = selection;
    }

    @Override
    protected void onConfirmed() {
        // The getters return values copied in onAffirmation, so they reflect the dialog as it was
        // when OK was pressed.
        ChangesetCollection result = dialog.getResult();
        boolean detectMoves = dialog.isDetectMovesChecked();
        boolean amend = dialog.isAmendChecked();
        CommitOperation operation = new CommitOperation(result.getPaths(), selection, detectMoves, amend);
        // The operation is executed through the settings of the owner's context, reached through
        // the opener's CommitStatusProvider.
        parent.creator.owner.context.getSettings().execute(operation, new BaseOutputSource("Commit"));
    }
}
