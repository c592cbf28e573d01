/*
 * Base for license work queued as a Runnable. The final run calls execute only while the panel
 * reports that no license is required.
 */
package norterex;

abstract class LicenseTask implements Runnable {
    final LicenseCheckPanel panel;

    LicenseTask(final LicenseCheckPanel panel0) {
        this.panel = panel0;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        if (this.panel.isLicenseRequired()) {
            return;
        }
        this.execute();
    }
}
