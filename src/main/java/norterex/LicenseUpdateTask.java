/*
 * Base for license-updater notifications. refreshEnabled makes the newest one the updater's
 * activeUpdate and marks the previous one unselectable, so only one license notification stays
 * selectable at a time.
 */
package norterex;

abstract class LicenseUpdateTask extends Notification {
    final SubscriptionLicenseUpdater updater;

    protected LicenseUpdateTask(SubscriptionLicenseUpdater updater, String subject, Severity2 severity,
                                ItemObserver listener) {
        super("license-updater", null, subject, severity, null, true, listener);
        this.updater = updater;
    }

    @Override
    public void refreshEnabled() {
        if (updater.activeUpdate != null) {
            updater.activeUpdate.setSelectable(false);
        }
        updater.activeUpdate = this;
        super.refreshEnabled();
    }
}
