/*
 * Shows the license details in a LicenseFormArea with the panel's title, and passes the user's
 * choice to LicenseOptionHandler, which applies the bytes as a non-trial license on confirmation.
 */
package norterex;

class LicenseDialogTask extends LicenseTask {
    final License license;
    final byte[] bytes;
    final LicenseCheckPanel panel;

    LicenseDialogTask(final LicenseCheckPanel panel, final License license, final byte[] bytes) {
        super(panel);
        this.panel = panel;
        this.license = license;
        this.bytes = bytes;
    }

    @Override
    protected void execute() {
        final BaseDialog dialog;
        dialog = new LicenseFormArea(this, 268437600, panel.owner);
        dialog.setTitle(this.panel.getTitle());
        dialog.show(new LicenseOptionHandler(this));
    }
}
