/*
 * On confirmation of the remote-branch checkout dialog, sends the dialog's choices to the consumer
 * as one CheckoutSelection.
 */
package norterex;

final class CheckoutResultJob extends ConfirmOrDeclineAction {
    final CheckoutDialog dialog;
    final ObjectConsumer consumer;

    CheckoutResultJob(CheckoutDialog dialog, ObjectConsumer consumer) {
        this.dialog = dialog;
        this.consumer = consumer;
    }

    @Override
    protected void onConfirmed() {
        // onAffirmation sets the selected branch to the remote branch or to the chosen local
        // branch, so this check fails only when the dialog was built without a remote branch.
        BranchName branch = Assertions.checkNotNull(this.dialog.getSelectedBranch());
        BranchName newBranch = this.dialog.getNewBranch();
        boolean forceCheckout = this.dialog.isForceCheckout();
        boolean trackRemote = this.dialog.isTrackRemote();
        this.consumer.consume(CheckoutSelection.of(branch, newBranch, forceCheckout, trackRemote));
    }
}
