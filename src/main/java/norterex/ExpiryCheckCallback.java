package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

    /**
     * Handles replies to the near-expiry check. Every outcome schedules the next check: 15 minutes
     * once past the grace end, else 2 hours, and 1 hour after a new license is written.
     */
    class ExpiryCheckCallback extends MessageResponseHandler {
        final ItemObserver listener;
        final long checkTime;
        final long graceEnd;
        final Date expiryDate;
        final License license;
        final SubscriptionLicenseUpdater updater3;

        ExpiryCheckCallback(SubscriptionLicenseUpdater updater3, ItemObserver updater, ItemObserver listener, long checkTime,
                            long graceEnd, Date expiryDate, License license) {
            super(updater3, updater);
            this.updater3 = updater3;
            this.listener = listener;
            this.checkTime = checkTime;
            this.graceEnd = graceEnd;
            this.expiryDate = expiryDate;
            this.license = license;
        }

        @Override
        protected void onLicenseWritten() {
            updater3.scheduleCheck(3600000L, listener);
        }

        @Override
        public void onEmptyResponse() {
            onError();
        }

        @Override
        public void onInvalidResponse() {
            onError();
        }

        @Override
        public void onError() {
            // retry in some time
            long delay;
            // checkTime is the time of the check that sent the request, not the time the reply
            // came in.
            if (checkTime > graceEnd) {
                // retry every 15 minutes once the grace period is over
                delay = 900000L;
                SimpleDateFormat format = new SimpleDateFormat("MMMM d", Locale.US);
                new ExpiredUpdateFailedMessage(this, "Subscription license expired.", Severity2.WARNING, listener,
                        format).refreshEnabled();
            } else {
                // retry after two hours in the grace period
                delay = 7200000L;
            }
            updater3.scheduleCheck(delay, listener);
        }

        @Override
        public void onMessage(String message, String detail, int severity) {
            super.onMessage(message, detail, severity);

            // retry in some time
            long delay;
            if (checkTime > graceEnd) {
                // retry every 15 minutes once the grace period is over
                delay = 900000L;
            } else {
                // retry after two hours in the grace period
                delay = 7200000L;
            }
            updater3.scheduleCheck(delay, listener);
        }

        @Override
        public void onNewLicense(@NotNull LicenseStatus newStatus) {
            // A received license that is not valid is handled like an unchanged one, so the expiry
            // warning still shows.
            onUnchanged();
        }

        @Override
        public void onUnchanged() {
            // retry in some time
            long delay;
            if (checkTime > graceEnd) {
                // retry every 15 minutes once the grace period is over
                delay = 900000L;
                SimpleDateFormat format = new SimpleDateFormat("MMMM d", Locale.US);
                new ExpiredRenewalMessage(this, "Subscription license expired.", Severity2.WARNING, listener,
                        format).refreshEnabled();
            } else {
                // retry after two hours in the grace period
                delay = 7200000L;
            }
            updater3.scheduleCheck(delay, listener);
        }
    }
