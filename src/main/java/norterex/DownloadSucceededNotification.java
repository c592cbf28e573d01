/*
 * Notification shown after a successful download, offering either to apply the upgrade now or to
 * restart or exit, plus a changelog link when one is configured. The rendered links send "restart"
 * or "show-change-log" back to handleResponse. For an upgrade, handleResponse runs
 * InstallationUpdater inside a progress dialog and turns a failure into a dialog shown afterwards;
 * otherwise it asks the owner's restart manager to refresh. createListener hides the notification
 * and brings it back after a delay if it is still the owner's current notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DownloadSucceededNotification extends Notification {
    /**
     * Set to false by createListener until its timer fires; if something has set it back to true
     * first, the timer callback does nothing.
     */
    private boolean reminderAllowed = true;

    final DownloadResultTask fetchResult;

    DownloadSucceededNotification(DownloadResultTask fetchResult, String category, String subject, String text, Severity2 severity,
                                  NotificationGroup group, boolean selectable, ItemObserver store) {
        super(category, subject, text, severity, group, selectable, store);
        this.fetchResult = fetchResult;
    }

    @Override
    public void render(@NotNull TextAttributes s) {

        final String appName = AppLocations.getSecondaryPath();

        if (fetchResult.restart)
            s.setLinkData("Your " + appName + " installation needs to be upgraded now.");
        else
            s.setLinkData(appName + " needs to be restarted now for the changes to take effect.");

        s.ensureTrailingNewlines(2);
        // Every label sends the same "restart" command; handleResponse branches on the restart
        // flag, not on the label shown, and isReady only picks between "Restart" and "Exit".
        if (fetchResult.restart)
            s.appendLink("Upgrade " + appName, "restart");
        else if (fetchResult.owner.notifier.isReady())
            s.appendLink("Restart " + appName, "restart");
        else
            s.appendLink("Exit " + appName, "restart");

        if (fetchResult.owner.changelogUrl != null) {
            // Non-breaking spaces keep the separator attached to both links when the text wraps.
            s.setLinkData("\u00A0|\u00A0");
            s.appendLink("Show Changelog", "show-change-log");
        }
    }

    @Override
    public void handleResponse(@NotNull String action) {
        if (action.equals("restart")) {
            if (fetchResult.restart) {
                final TaskContext taskContext = fetchResult.owner.environment.getExecutor();
                final DialogParent mainWindow = UiThread.getDisplay().getRootParent();
                final int build = fetchResult.build;
                final String targetPath = fetchResult.targetPath;
                // The task returns null when there is nothing more to show, or a callback taking a
                // dialog parent that shows the failure.
                ProgressDialog.showTask(
                    (out, cancel) -> {
                        final InstallationUpdater updater = new InstallationUpdater(taskContext);

                        try {
                            updater.updateInstallation(
                                Bootloader.getInstallationRoot(),
                                build, targetPath, out);
                        } catch (ShellExecuteException cancelled) {
                            BuildInfo3.getLogger().warn(cancelled.getMessage());
                            return null;

                        } catch (final DamagedInstallException failure) {
                            BuildInfo3.getLogger().error(failure.getMessage(), failure);
                            // Fatal failures get a warning dialog and all others a plain message
                            // dialog, both with the failure message and details.
                            return p -> {
                                if (failure.isFatal()) {
                                    Dialogs.showWarningAsync(InstallationUpdater.title,
                                        failure.getMessage(),
                                        failure.getDetails(),
                                        true, p);
                                } else {
                                    Dialogs.showMessageAsync(InstallationUpdater.title,
                                        failure.getMessage(),
                                        failure.getDetails(),
                                        true, p);
                                }
                            };
                        }
                        return null;
                    }, taskContext,
                    UpdateStrings.upgradeButtonLabel(),
                    false, true, mainWindow);
            } else
                fetchResult.owner.notifier.refresh();
        } else if (fetchResult.owner.changelogUrl != null && action.equals("show-change-log")) {
            // The changelog link is only rendered when changelogUrl is set, and the condition
            // above repeats that check.
            BrowserLauncher.openUrl(fetchResult.owner.changelogUrl);
        }
    }

    @Override
    public void createListener() {
        // Answering hides the notification and starts the reminder timer: 60 * 1000 ms (one
        // minute) when the debug menu is enabled, otherwise 60 * 60 * 1000 ms (one hour).
        setSelectable(false);
        reminderAllowed = false;
        UiThread.timerExec(Debug.isDebugMenuEnabled() ? 60 * 1000 : 60 * 60 * 1000, () -> {
            if (reminderAllowed) return;
            // Once a newer notification has replaced this one in the owner, for example a later
            // download's, this one does not come back.
            if (this != fetchResult.owner.currentNotification) return;
            // allow reminders now
            reminderAllowed = true;
            refreshEnabled();
        });
    }
}
