/*
 * Opens the registration dialog once the user confirms re-registering an already registered copy.
 */
package norterex;

final class RegisterCloseAction extends ConfirmOrDeclineAction {
    final RegisterLicenseDialog2 dialog;

    RegisterCloseAction(RegisterLicenseDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        dialog.show(OptionHandler.DUMMY);
    }
}
