/*
 * Runs once the user agrees to overwrite an existing branch name: sets the dialog's force flag,
 * then completes its affirmation.
 */
package norterex;

class ForceCheckoutJob extends ConfirmOrDeclineAction {
    final CheckoutDialog dialog;

    ForceCheckoutJob(CheckoutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        this.dialog.forceCheckout = true;
        this.dialog.completeAffirmation();
    }
}
