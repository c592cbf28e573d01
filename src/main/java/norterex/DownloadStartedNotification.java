/*
 * Informational notification that UpdateChecker.notifyCount posts when a download begins; its body
 * only tells the user that another notification will follow once the download has succeeded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DownloadStartedNotification extends Notification {
    final UpdateChecker updateChecker;

    DownloadStartedNotification(UpdateChecker updateChecker, String category, String subject, String text, Severity2 severity,
                                NotificationGroup group, boolean selectable, ItemObserver store) {
        super(category, subject, text, severity, group, selectable, store);
        this.updateChecker = updateChecker;
    }

    @Override
    public void render(@NotNull TextAttributes s) {
        s.setLinkData("After the new version has been downloaded successfully, you will be notified again.");
    }
}
