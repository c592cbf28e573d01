/*
 * Opens the license request dialog, reusing the registration dialog's proxy settings, task context
 * and owner, and wrapping its credential store in HttpAuth.
 */
package norterex;

class RequestLicenseAction extends UiAction {
    final RegisterLicenseDialog2 dialog;

    RequestLicenseAction(RegisterLicenseDialog2 dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    @Override
    protected void executeAction() {
        RequestLicenseDialog dialog = new RequestLicenseDialog(this.dialog.parent, new HttpAuth(this.dialog.options, this.dialog.getOwner()), this.dialog.dialogContext, this.dialog.getOwner());
        dialog.show(OptionHandler.DUMMY);
    }
}
