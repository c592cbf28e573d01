/*
 * Receives update events through UpdateDialogListener and turns each into a notification
 * registered in the ItemObserver, or into an error dialog. Version, upgrade and optional-upgrade
 * messages share showUpdateCheck and differ only in category suffix, link slots and reminder
 * interval. A download is tracked through currentNotification: notifyCount posts the started
 * notice, notifyVersionUpgrade applies the update if required and posts a DownloadResultTask that
 * replaces it, and notifyUpdateBlocked hides it. UI work is posted with UiThread.asyncExec, while
 * the server ping runs on the environment's executor.
 */
package norterex;

import java.io.IOException;
import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link UpdateDialogListener} implementation which uses notifications for handling the update related events.
 *
 */
public class UpdateChecker implements UpdateDialogListener {

    private static final Logger2 log = LoggerFactory.getLogger("sc.updateCheck");

    final @NotNull ItemObserver context;
    final @NotNull Restarter notifier;
    final @Nullable String changelogUrl;
    private final @Nullable String downloadUrlPrefix;
    final @NotNull SurveyContext environment;
    private final @Nullable License installation;

    /**
     * Written by UI-thread tasks (notifyCount, DownloadResultTask) and read by notifyUpdateBlocked
     * and by DownloadSucceededNotification's timer; null until the first download event.
     */
    Notification currentNotification;

    /**
     * Constructor.
     *
     * @param context           registry for notifications
     * @param notifier          restart manager
     * @param changelogUrl      optional changelog URL
     * @param downloadUrlPrefix optional download URL; if <code>null</code>, then no server notification will be
     *                          performed
     * @param environment       current environment
     * @param installation      installation key/license (can be <code>null</code>)
     */
    public UpdateChecker(@NotNull ItemObserver context, @NotNull Restarter notifier,
                         @Nullable String changelogUrl, @Nullable String downloadUrlPrefix,
                         @NotNull SurveyContext environment,
                         @Nullable License installation) {
        this.context = context;
        this.notifier = notifier;
        this.changelogUrl = changelogUrl;
        this.downloadUrlPrefix = downloadUrlPrefix;
        this.environment = environment;
        this.installation = installation;
    }

    /**
     * @return always <code>true</code>
     */
    @Override
    public boolean isUpdateAvailable() {
        return true;
    }

    @Override
    public boolean isCheckedSince(@NotNull String version, @NotNull Date releaseDate) {
        // Without a license this always returns false; with one, LicenseManager decides from the
        // release date.
        return installation != null && LicenseManager.isWithinMaintenance(installation, releaseDate);
    }

    @Override
    public final void showMessage(int minorBuild, @NotNull String version, @Nullable String message, @Nullable String url,
                            @Nullable Runnable downloadAction, @NotNull UpdateSettings settings) {
        // The minor build becomes the subject, the message fills the markup slot and the URL the
        // browser link; no reminder links appear because the interval is null.
        showUpdateCheck("version", String.valueOf(minorBuild), version, message, null, url,
            downloadAction, null);
    }

    @Override
    public final void showUpgradePrompt(@NotNull String majorBuild, @NotNull String version, @NotNull String message,
                                  @NotNull String url, @Nullable String downloadAction,
                                  @NotNull UpdateSettings settings) {
        // Here the url argument fills the details slot and the downloadAction string becomes the
        // browser link, with no download runnable and a reminder interval of 7.
        showUpdateCheck("major", null, version, message, url, downloadAction, null, 7);
    }

    @Override
    public final void showOptionalUpgrade(@NotNull String urlSuffix, @NotNull String version, @NotNull String message,
                                    @Nullable String downloadUrl, @NotNull UpdateSettings settings) {
        // The category becomes "update-check-info" plus the suffix, so it differs per suffix;
        // downloadUrl becomes the browser link and the reminder interval is 1.
        showUpdateCheck("info" + urlSuffix, null, version, message, null, downloadUrl,
            null, 1);
    }

    @Override
    public final void showErrorDialog(@NotNull SurveyConfig survey, @NotNull UpdateSettings settings) {
        // Posts a survey notification whose category is "survey-" plus the survey id and whose
        // text is the survey name.
        new SurveyNotification(this, "survey-" + survey.getId(), null, survey.getName(), Severity2.INFO, null, true,
            context, survey).refreshEnabled();
    }

    @Override
    public final void notifyCount(@NotNull String version, int build) {
        // Deferred to the UI thread, like every other write of currentNotification in this class.
        UiThread.asyncExec(() -> {
            currentNotification = new DownloadStartedNotification(this,
                "update-fetch-" + version,
                "start",
                "Started downloading version " +
                    version + " (build " +
                    build + ").",
                Severity2.INFO, null, true, context);
            currentNotification.setDelayDays(5);
            currentNotification.refreshEnabled();
        });
    }

    @Override
    public final void notifyProgress(@NotNull String version, int build, int percent) {
        // do nothing
    }

    @Override
    public final void notifyVersionUpgrade(@NotNull String version, @NotNull String targetPath, int build,
                                   boolean updateRequired) {
        // With no prefix, no server request is made. Otherwise the build is appended, so a prefix
        // ending in "build=" and build 1234 give a URL ending in "build=1234"; the response stream
        // is opened and closed on the executor, so this method does not wait for it.
        if (downloadUrlPrefix != null) {
            // notify server about new build
            environment.getExecutor().execute(() -> {
                try {
                    URL updateNotifyUrl = new URL(downloadUrlPrefix + build);
                    FileUtils2.closeQuietly(
                        ProxyConnections.openConnection(updateNotifyUrl, environment.getStore(), environment.createPanel(null)).getInputStream());
                } catch (IOException e) {
                    // A failed ping is logged by message only and has no effect on the update
                    // handling that follows.
                    log.error(e.getMessage());
                }
            });
        }

        // Stays null when no update is required or runUpdate succeeds, which makes
        // DownloadResultTask show the success notification.
        DamagedInstallException failure = null;
        if (updateRequired) {
            try {
                // runUpdate runs on the calling thread before the result is posted to the UI
                // thread.
                InstallationUpdater.runUpdate(Bootloader.getInstallationRoot(), AppLocations.getPrimaryPath());
            } catch (DamagedInstallException e) {
                failure = e;
            }
        }

        UiThread.asyncExec(new DownloadResultTask(this, failure,
            version, build, updateRequired, targetPath));

        // Scheduled on every call, including when the update failed.
        notifier.scheduleRestart("The downloaded program update should be applied now.");
    }

    /**
     * Passes firstPart as the version and version as the target path, with updateRequired set to
     * true, so the result always offers an upgrade.
     */
    @Override
    public void notifyVersionUpgradeRequired(@NotNull String firstPart, @NotNull String version, int build) {
        // onDownloadFinished with updateRequired=true
        notifyVersionUpgrade(firstPart, version, build, true);
    }

    @Override
    public final void notifyUpdateBlocked(@NotNull final UpdateOutcome outcome, @NotNull final String version,
                              @NotNull final String error) {
        UiThread.asyncExec(() -> {
            if (currentNotification != null) {
                // Hides the current download notification before the outcome is handled.
                currentNotification.setSelectable(false);
            }
            switch (outcome) {
                // These three outcomes show nothing further.
                case FETCH_DELAYED:
                case LOCAL_BUILD_MORE_RECENT:
                case LOCAL_BUILD_IDENTICAL:
                    break;

                case INSTALLATION_BROKEN:
                case INSTALLATION_COULD_NOT_BE_UPDATED:
                    // Broken or non-updatable installations get an error dialog with the version
                    // as message and the error text as details.
                    Dialogs.showErrorAsync(UpdateStrings.checkNewVersionText(),
                        version, error, true, UiThread.getDisplay().getRootParent());
                    break;

                default:
                    // Any other outcome becomes a warning notification under the shared category
                    // "update-fetch-problem", showing the error text.
                    new FetchProblemNotification(this, "update-fetch-problem", null, version, Severity2.WARNING, null, true,
                        context, error).refreshEnabled();
            }
        });
    }

    /**
     * Shows update check information as notification.
     *
     * @param urlSuffix       suffix of the notification id
     * @param dismiss         optional notification subject
     * @param version         notification text
     * @param message         optional message
     * @param downloadText    optional details text
     * @param url             optional browser URL
     * @param downloadAction  optional download action
     * @param autoCloseSecond optional reminder interval; if set, the reminder options are shown
     */
    private void showUpdateCheck(@NotNull String urlSuffix, @Nullable String dismiss, String version,
                                 @Nullable String message, @Nullable String downloadText,
                                 @Nullable String url, @Nullable Runnable downloadAction, @Nullable Integer autoCloseSecond) {
        // The category is "update-check-" plus the suffix, for example "update-check-major" for
        // upgrade prompts.
        new UpdateCheckNotification(this, "update-check-" + urlSuffix, dismiss, version, Severity2.INFO, null, true,
            context, message, downloadText, url, downloadAction, autoCloseSecond).refreshEnabled();
    }
}
