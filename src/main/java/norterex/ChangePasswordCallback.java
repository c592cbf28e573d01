/*
 * Confirmation callback for ChangeMasterPasswordDialog that hands the dialog's current and new
 * passwords to ChangeMasterPasswordAction.changeMasterPassword.
 */
package norterex;

class ChangePasswordCallback extends ConfirmOrDeclineAction {
  final ChangeMasterPasswordDialog dialog;
  final ChangeMasterPasswordAction owner;

  ChangePasswordCallback(ChangeMasterPasswordAction owner, ChangeMasterPasswordDialog dialog) {
    this.dialog = dialog;
    this.owner = owner;
  }

  @Override
  protected void onConfirmed() {
    this.owner.changeMasterPassword(this.dialog.getCurrentPassword(), this.dialog.getNewPassword());
  }
}
