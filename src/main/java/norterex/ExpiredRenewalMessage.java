/*
 * Notification shown when a subscription has expired and the server sent no newer license. Its
 * text gives the expiry date and uses the license start date as the day the product stops working,
 * both formatted with the supplied format. Registering it through refreshEnabled makes it the
 * updater's only selectable license notification.
 */
package norterex;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

    class ExpiredRenewalMessage extends LicenseUpdateTask {
        final SimpleDateFormat dateFormat;
        final ExpiryCheckCallback expiryCheck;

        ExpiredRenewalMessage(ExpiryCheckCallback expiryCheck, String subject, Severity2 severity, ItemObserver listener,
                              SimpleDateFormat dateFormat) {
            super(expiryCheck.updater3, subject, severity, listener);
            this.expiryCheck = expiryCheck;
            this.dateFormat = dateFormat;
        }

        @Override
        public void render(@NotNull TextAttributes list) {
            list.setLinkData("Your " + AppLocations.getSecondaryPath()
                    + " subscription license expired on " + dateFormat.format(expiryCheck.expiryDate) + ". "
                    + "Please renew your license, otherwise " + AppLocations.getSecondaryPath() + " will"
                    + " stop working on " + dateFormat.format(expiryCheck.license.getStartDate()) + ".");
        }
    }
