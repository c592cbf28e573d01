/*
 * Runnable that UpdateChecker.notifyVersionUpgrade posts to the UI thread once a download has
 * finished. It carries the outcome and replaces the checker's currentNotification with either a
 * failure or a success notification. Both use the category "update-fetch-" plus the version, the
 * same category DownloadStartedNotification uses for that version.
 */
package norterex;

class DownloadResultTask implements Runnable {
    /**
     * Null when the update step succeeded or was not required; run chooses the notification kind
     * from this alone.
     */
    final DamagedInstallException error;
    final String version;
    final int build;
    /**
     * Holds the updateRequired value of the download: when true, the success notification offers
     * an upgrade, otherwise a restart or exit.
     */
    final boolean restart;
    final String targetPath;
    final UpdateChecker owner;

    DownloadResultTask(UpdateChecker owner, DamagedInstallException error, String version, int build, boolean restart, String targetPath) {
        this.owner = owner;
        this.error = error;
        this.version = version;
        this.build = build;
        this.restart = restart;
        this.targetPath = targetPath;
    }

    @Override
    public void run() {
        // show the download outcome as notification
        if (error != null) {
            owner.currentNotification = new DownloadFailedNotification(this, "update-fetch-" + version, "success",
                "Can't upgrade to " +
                    version + " (build " +
                    build + ").",
                Severity2.ERROR, null, true, owner.context);
            owner.currentNotification.refreshEnabled();
        } else {
            owner.currentNotification = new DownloadSucceededNotification(this, "update-fetch-" + version, "success",
                "Successfully downloaded version " +
                    version + " (build " +
                    build + ").",
                Severity2.INFO, null, true, owner.context);
            owner.currentNotification.refreshEnabled();
        }
    }
}
