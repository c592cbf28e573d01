/*
 * Gives license update listeners do-nothing defaults for every callback except onMessage, which
 * stays abstract, and onNewLicenseData. New license data is written through the shared updater. On
 * success the license manager reloads the license and the onLicenseWritten hook runs; on failure
 * an error message is reported instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractLicenseUpdateListener implements LicenseUpdateListener {
    final SubscriptionLicenseUpdater updater;

    public AbstractLicenseUpdateListener(SubscriptionLicenseUpdater updater) {
        this.updater = updater;
    }

    protected void onLicenseWritten() {
    }

    @Override
    public void onEmptyResponse() {
        // nothing to do
    }

    @Override
    public void onInvalidResponse() {
        // nothing to do
    }

    @Override
    public void onNewLicense(@NotNull LicenseStatus newStatus) {
        // nothing to do
    }

    @Override
    public void onUnchanged() {
        // nothing to do
    }

    @Override
    public void onError() {
        // nothing to do
    }

    @Override
    public void onNewLicenseData(@NotNull byte[] byteBlock) {
        // writeLicense returns null on success and the license file on failure, so a non-null
        // result means nothing new was stored. Severity 2 falls in the error level.
        if (updater.writeLicense(byteBlock) != null) {
            onMessage("Failed to write new license file.", "Maybe you don't have permissions to write into '"
                    + PathPrefixMap.toDisplayPath(updater.licenseStorage.getFile().getParentFile()) + "'?", 2);
            return;
        }

        updater.licenseStorage.updateLicense(updater.updateState, false);
        onLicenseWritten();
    }
}
