/*
 * Closes the request dialog with result 2 on proceed, open-browser or register-later; a cancel
 * leaves it open.
 */
package norterex;

class RequestLicenseListener implements LicenseCallback {
    final RequestLicenseDialog dialog;

    RequestLicenseListener(RequestLicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProceed() {
        dialog.close(2);
    }

    @Override
    public void onOpenBrowser() {
        dialog.close(2);
    }

    @Override
    public void onRegisterLater() {
        dialog.close(2);
    }

    @Override
    public void onCancel() {
    }
}
