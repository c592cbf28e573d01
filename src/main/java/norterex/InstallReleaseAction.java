/*
 * Confirm action for a newer version. If the offered checkbox was ticked, it switches to DOWNLOAD
 * mode; then, on the controller's task context, it sets the version's license as the download and
 * starts the shared downloader.
 */
package norterex;

class InstallReleaseAction extends ConfirmOrDeclineAction {
    final UpdateCheckCallback owner;
    /**
     * Holds the auto-download checkbox label from UpdateCheckCallback, which is null when the mode
     * is already DOWNLOAD.
     */
    final String downloadDir;
    final CheckboxDialog dialog;
    final UpdateDetails newerVersion;

    InstallReleaseAction(UpdateCheckCallback owner, String downloadDir, CheckboxDialog dialog, UpdateDetails newerVersion) {
        this.owner = owner;
        this.downloadDir = downloadDir;
        this.dialog = dialog;
        this.newerVersion = newerVersion;
    }

    @Override
    protected void onConfirmed() {
        if (downloadDir != null && dialog.isCheckboxChecked()) {
            owner.state.setMode(ActionMode.DOWNLOAD);
        }
        owner.controller.taskContext.execute(()->{
            owner.controller.downloader.setDownload(Assertions.checkNotNull(newerVersion.getLicense()));
            owner.controller.downloader.fetch(true, owner.state.isUpgradeInstallation(), owner.credentials, owner.controller.reporter, owner.parentWindow);
        });
    }
}
