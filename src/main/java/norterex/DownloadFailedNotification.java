/*
 * Notification shown when applying a downloaded update failed. Its body says the upgrade cannot go
 * ahead, then shows the failure message held by the shared DownloadResultTask, followed by the
 * failure details when there are any.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DownloadFailedNotification extends Notification {
    final DownloadResultTask fetchResult;

    DownloadFailedNotification(DownloadResultTask fetchResult, String category, String subject, String text, Severity2 severity,
                               NotificationGroup group, boolean selectable, ItemObserver store) {
        super(category, subject, text, severity, group, selectable, store);
        this.fetchResult = fetchResult;
    }

    @Override
    public void render(@NotNull TextAttributes s) {
        final String appName = AppLocations.getSecondaryPath();
        s.setLinkData("Your " + appName + " installation needs to be upgraded, but this is not possible " +
            "due to following reason:");
        s.setLinkData(
            "\n" +
                "\n");
        s.setLinkData(fetchResult.error.getMessage());
        // Details that come back null are skipped, so no lone space is written after the message.
        String details = TextUtils.trimToNull(fetchResult.error.getDetails());
        if (details != null) {
            s.setLinkData(" ");
            s.setLinkData(details);
        }
    }
}
