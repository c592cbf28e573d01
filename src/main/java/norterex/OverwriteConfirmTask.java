/*
 * Confirming the overwrite prompt sets forceOverwrite on the dialog, then completes it through the
 * base affirmation.
 */
package norterex;

class OverwriteConfirmTask extends ConfirmOrDeclineAction {
  final AddTagDialog dialog;

  OverwriteConfirmTask(AddTagDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  protected void onConfirmed() {
    this.dialog.forceOverwrite = true;
    this.dialog.superOnAffirmation();
  }
}
