/*
 * License panel bound to a RegisterLicenseDialog. It writes new license bytes through the updater,
 * then either queues or directly shows the dialog's restart prompt. The dialog's disposed state
 * decides whether queued license tasks still run.
 */
package norterex;

import java.io.File;

class LicenseFileController extends LicenseCheckPanel {
    final SubscriptionLicenseUpdater licenseSource;
    /**
     * Trial state holder, cleared when a non-trial license is applied.
     */
    final TrialState fileWriter;
    final AppContext options;
    final RegisterLicenseDialog dialog;

    LicenseFileController(final RegisterLicenseDialog dialog0, final byte[] bytes,
                          final SubscriptionLicenseUpdater licenseManager,
                          final LicenseManager registrationInfo,
                          final HttpProxySettings settings, final LicenseRequestFactory requestFactory,
                          final LicenseProvider licenseProvider,
                          final DialogParent owner, final boolean settingsAvailable,
                          final SubscriptionLicenseUpdater licenseSource,
                          final TrialState trialState, final AppContext appContext) {
        super(bytes, licenseManager, registrationInfo, settings, requestFactory,
                licenseProvider, owner, settingsAvailable);
        this.dialog = dialog0;
        this.licenseSource = licenseSource;
        this.fileWriter = trialState;
        this.options = appContext;
    }

    @Override
    protected void applyLicense(final byte[] bytes, final boolean trial) {
        // A non-null file is treated as a failed write: the status reports its path and nothing
        // else happens, so the trial flag and the restart prompt are left untouched.
        final File file = this.licenseSource.writeLicense(bytes);
        if (file != null) {
            this.setStatus("Got new license but failed to write it to '" + PathPrefixMap.toDisplayPath(file)
                    + "'! Maybe you don't have necessary permissions?");
            return;
        }
        if (trial) {
            // The trial path queues the prompt through UiThread.asyncExecUnless with the dialog as
            // the second argument, and leaves the trial flag as it is.
            UiThread.asyncExecUnless(() -> this.dialog.showRestartPrompt(), this.dialog);
        } else {
            // The trial flag is cleared before the prompt is shown.
            this.fileWriter.setTrial(false, this.options);
            this.dialog.showRestartPrompt();
        }
    }

    @Override
    protected boolean isLicenseRequired() {
        // Once the dialog is disposed, every LicenseTask and every LicenseUpdateCallback.run on
        // this panel returns without acting.
        return this.dialog.isDisposed();
    }

    @Override
    protected void setBusy(final boolean busy) {
        super.setBusy(busy);
        if (busy) {
            // Calls isValid for its effect on the dialog; the returned value is not used.
            this.dialog.isValid();
        } else {
            // Leaving the busy state clears the dialog's message.
            this.dialog.setMessage2(null, false);
        }
    }
}
