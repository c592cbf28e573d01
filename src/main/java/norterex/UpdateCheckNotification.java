/*
 * Notification for update-check results built by UpdateChecker.showUpdateCheck. Its body is the
 * optional markup message and plain details, then up to three link groups joined by separators:
 * Download Now when a download action exists, Open Browser when a URL exists, and remind-later and
 * never-again links when autoCloseSeconds is set. handleResponse maps the two command ids back to
 * the action or URL, opens any other action containing "://" as a URL, and hands the rest to the
 * base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

 class UpdateCheckNotification extends Notification {
    private final String downloadNowCommand;
    private final String openBrowserCommand;
    final String message;
    final String details;
    final String browserUrl;
    final Runnable onDownload;
    /**
     * When non-null, this turns on the reminder links and is the interval given to
     * scheduleReminder; when null, remindLater falls back to 7.
     */
    final Integer autoCloseSeconds;
    final UpdateChecker updateChecker;


    UpdateCheckNotification(UpdateChecker updateChecker, String category, String subject, String text, Severity2 severity,
                            NotificationGroup group, boolean selectable, ItemObserver store,
                            String message, String details, String browserUrl, Runnable onDownload,
                            Integer autoCloseSeconds) {
        super(category, subject, text, severity, group, selectable, store);
        this.updateChecker = updateChecker;
        this.message = message;
        this.details = details;
        this.browserUrl = browserUrl;
        this.onDownload = onDownload;
        this.autoCloseSeconds = autoCloseSeconds;
        this.downloadNowCommand = commandId("download-now");
        this.openBrowserCommand = commandId("open-brower");
    }

    @Override
    public void render(@NotNull TextAttributes s) {
        if (message != null) {
            StyledTextBuilder.writeMarkup(message, s);
        }
        if (details != null) {
            if (message != null) {
                s.ensureTrailingNewlines(2);
            }
            s.setLinkData(details);
        }
        // A blank line is written before the link row only when at least one link will follow.
        if (browserUrl != null || onDownload != null || autoCloseSeconds != null) {
            s.ensureTrailingNewlines(2);
        }

        // Records whether a link has already been written, so a separator comes before each later
        // group but never before the first.
        boolean separator = false;
        if (onDownload != null) {
            s.appendLink("Download Now", downloadNowCommand);
            separator = true;
        }
        if (browserUrl != null) {
            if (separator) {
                renderSeparator(s);
            }
            s.appendLink("Open Browser", openBrowserCommand);
            separator = true;
        }
        if (autoCloseSeconds != null) {
            if (separator) {
                renderSeparator(s);
            }
            renderRemindLater(s);
            renderSeparator(s);
            renderNeverAgain(s);
        }
    }

    @Override
    public void handleResponse(@NotNull String action) {
        if (onDownload != null && action.equals(downloadNowCommand)) {
            onDownload.run();
            createListener();
         } else if (browserUrl != null && action.equals(openBrowserCommand)) {
            BrowserLauncher.openUrl(browserUrl);
        } else if (action.contains("://")) {
            BrowserLauncher.openUrl(action);
        } else
            super.handleResponse(action);
    }

    @Override
    protected void remindLater() {
        // showUpgradePrompt passes 7 and showOptionalUpgrade passes 1; showMessage passes null,
        // which hides the reminder links and leaves the fallback of 7 here.
        scheduleReminder(autoCloseSeconds != null ? autoCloseSeconds : 7);
    }
}
