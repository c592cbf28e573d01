/*
 * Confirms an overwrite from CreateTagDialog by recording the answer on the dialog and completing
 * its affirmation without checking the name again.
 */
package norterex;

class OverwriteTagAction extends ConfirmOrDeclineAction {
    final CreateTagDialog dialog;

    OverwriteTagAction(CreateTagDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        this.dialog.overwriteConfirmed = true;
        this.dialog.finishAffirmation();
    }
}
