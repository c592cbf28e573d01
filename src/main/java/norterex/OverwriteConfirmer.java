/*
 * Confirmation callback that sets the dialog's overwrite flag, then closes the dialog without
 * checking the name again.
 */
package norterex;

class OverwriteConfirmer extends ConfirmOrDeclineAction {
    final AddBranchDialog dialog;

    OverwriteConfirmer(AddBranchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        this.dialog.overwriteConfirmed = true;
        this.dialog.affirmWithoutCheck();
    }
}
