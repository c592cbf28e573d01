/*
 * Applies downloaded license bytes as a trial license on the UI thread, then marks the panel busy.
 */
package norterex;

class WriteLicenseTask extends LicenseTask {
    final byte[] bytes;
    final LicenseDownloadCallback callback;

    WriteLicenseTask(final LicenseDownloadCallback callback0, final byte[] bytes) {
        super(callback0.panel);
        this.callback = callback0;
        this.bytes = bytes;
    }

    @Override
    protected void execute() {
        this.callback.panel.applyLicense(this.bytes, true);
        // Checked again after applyLicense, so setBusy is skipped if the panel now reports that a
        // license is required.
        if (this.callback.panel.isLicenseRequired()) {
            return;
        }
        this.callback.panel.setBusy(true);
    }
}
