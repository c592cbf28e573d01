/*
 * Turns downloaded license bytes into a WriteLicenseTask run later on the UI thread; null bytes
 * throw IllegalArgumentException. Every other server outcome is handled by LicenseUpdateCallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LicenseDownloadCallback extends LicenseUpdateCallback {
    final LicenseCheckPanel panel;

    LicenseDownloadCallback(final LicenseCheckPanel panel0) {
        super(panel0);
        this.panel = panel0;
    }

    @Override
    public void onNewLicenseData(@NotNull final byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        final WriteLicenseTask r = new WriteLicenseTask(this, bytes);
        UiThread.asyncExec(r);
    }
}
