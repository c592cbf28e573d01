/*
 * Notification shown when a subscription has expired and the automatic update ended in an error.
 * The text gives the expiry date in the supplied format and asks the user to check the internet
 * connection and proxy preferences, or to register an emailed license file. refreshEnabled makes
 * it the updater's only selectable license notification.
 */
package norterex;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

    class ExpiredUpdateFailedMessage extends LicenseUpdateTask {
        final SimpleDateFormat dateFormat;
        final ExpiryCheckCallback expiryCheck;

        ExpiredUpdateFailedMessage(ExpiryCheckCallback expiryCheck, String subject, Severity2 severity,
                                   ItemObserver listener, SimpleDateFormat dateFormat) {
            super(expiryCheck.updater3, subject, severity, listener);
            this.expiryCheck = expiryCheck;
            this.dateFormat = dateFormat;
        }

        @Override
        public void render(@NotNull TextAttributes list) {
            list.setLinkData("Your " + AppLocations.getSecondaryPath()
                    + " subscription license expired on " + dateFormat.format(expiryCheck.expiryDate) + ". "
                    + "The automatic update failed. Please ensure you are connected to the internet and the proxy " +
                    "is configured correctly in the preferences. Alternatively, you may register the new license "
                    + "file received by email.");
        }
    }
