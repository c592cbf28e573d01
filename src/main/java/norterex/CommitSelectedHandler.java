/*
 * Once the selection dialog is confirmed, hands the commit that the dialog recorded to the target
 * action's applyTarget.
 */
package norterex;

class CommitSelectedHandler extends ConfirmOrDeclineAction {
    final CommitSelectionDialog dialog;
    final CommitTargetAction target;

    CommitSelectedHandler(final CommitTargetAction target, final CommitSelectionDialog dialog) {
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        this.target.applyTarget(this.dialog.getSelectedCommit());
    }
}
