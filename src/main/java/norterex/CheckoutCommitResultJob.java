/*
 * On confirmation of the commit checkout dialog, reads the dialog's choices and sends them to the
 * consumer as one CheckoutSelection.
 */
package norterex;

final class CheckoutCommitResultJob extends ConfirmOrDeclineAction {
    final CheckoutDialog dialog;
    final ObjectConsumer consumer;
    final TextSource2 commit;

    CheckoutCommitResultJob(CheckoutDialog dialog, ObjectConsumer consumer, TextSource2 commit) {
        this.dialog = dialog;
        this.consumer = consumer;
        this.commit = commit;
    }

    @Override
    protected void onConfirmed() {
        BranchName branch = this.dialog.getSelectedBranch();
        BranchName newBranch = this.dialog.getNewBranch();
        boolean forceCheckout = this.dialog.isForceCheckout();
        boolean trackRemote = this.dialog.isTrackRemote();
        // With no branch chosen, the checked-out commit, wrapped in a LabeledValue, becomes the
        // target, so the selection always has a non-null target.
        this.consumer.consume(CheckoutSelection.of(branch != null ? branch : new LabeledValue(this.commit), newBranch, forceCheckout, trackRemote));
    }
}
