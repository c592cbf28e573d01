/*
 * Receives license-server outcomes and turns each one into a title, a text and a severity.
 * onMessage stores these three values and queues this object on the UI thread. run then shows a
 * message dialog of that severity, resets the panel status and refreshes the file editor. The
 * failure callbacks route through reportFailure, which always uses warning severity 1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class LicenseUpdateCallback implements Runnable, LicenseUpdateListener {
    /**
     * Severity 0 to 3 after masking: 0 shows info, 1 shows a warning, and 2 or 3 show an error.
     */
    private int licenseMode;
    private String licenseKey;
    private String licenseData;
    final LicenseCheckPanel licenseFile;

    protected LicenseUpdateCallback(final LicenseCheckPanel licenseFile) {
        super();
        this.licenseFile = licenseFile;
    }

    @Override
    public void onMessage(final String key, final String data, final int mode) {
        // The fields are overwritten without queuing, so if two messages arrive before run
        // executes, each queued run shows the later one.
        this.licenseKey = key;
        this.licenseData = data;
        // Only the low two bits are kept; for example, mode 5 becomes 1 and shows a warning.
        this.licenseMode = (mode & 0x3);
        UiThread.asyncExec(this);
    }

    @Override
    public void onEmptyResponse() {
        reportFailure("The license server rejected the request. Please manually register the latest license file you've got by email"
                + " or try again later.");
    }

    @Override
    public void onInvalidResponse() {
        reportFailure("The license server returned an unexpected value. Please manually register the"
                + " license file you've got by email or contact the " + AppLocations.getSecondaryPath() + " support.");
    }

    @Override
    public void onNewLicense(@NotNull final LicenseStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        // Only EXPIRED gets the cancellation text; any other status is reported as an unexpected
        // server value.
        if (status == LicenseStatus.EXPIRED) {
            reportFailure("It looks like your subscription license has been cancelled."
                    + " Please contact the " + AppLocations.getSecondaryPath() + " support"
                    + " if you want to continue using " + AppLocations.getSecondaryPath() + ".");
        } else {
            onInvalidResponse();
        }
    }

    @Override
    public void onUnchanged() {
        reportFailure("There is no newer license on the server.");
    }

    @Override
    public void onError() {
        reportFailure("An error happened updating the license file."
                + " Please manually register the license file you've got by email or contact the "
                + AppLocations.getSecondaryPath() + " support.");
    }

    protected void reportFailure(final String description) {
        this.onMessage("Failed to update license file.", description, 1);
    }

    @Override
    public void run() {
        // Skipped entirely, with no dialog and no refresh, while the panel reports that a license
        // is required.
        if (this.licenseFile.isLicenseRequired()) {
            return;
        }
        final BaseDialog dialog;
        if (this.licenseMode == 0) {
            dialog = MessageDialog.showInfo(this.licenseFile.getTitle(), this.licenseKey,
                    this.licenseData, false, this.licenseFile.owner);
        } else if (this.licenseMode == 1) {
            dialog = MessageDialog.showWarning(this.licenseFile.getTitle(), this.licenseKey,
                    this.licenseData, false, this.licenseFile.owner);
        } else {
            dialog = MessageDialog.showError(this.licenseFile.getTitle(), this.licenseKey,
                    this.licenseData, false, this.licenseFile.owner);
        }
        dialog.show(OptionHandler.DUMMY);
        this.licenseFile.showStatus(true, "");
        this.licenseFile.fileEditor.refresh();
    }
}
