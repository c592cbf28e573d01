/*
 * Confirm action for a resolved release. If the auto-download checkbox was offered and ticked, it
 * sets DOWNLOAD mode; then, on the controller's task context, it fetches the release resource
 * through the shared downloader.
 */
package norterex;

class ShowReleaseAction extends ConfirmOrDeclineAction {
    final UpdateCheckCallback owner;
    final String downloadDir;
    final CheckboxDialog dialog;
    final RemoteResource newerRelease;

    ShowReleaseAction(UpdateCheckCallback owner, String downloadDir, CheckboxDialog dialog, RemoteResource newerRelease) {
        this.owner = owner;
        this.downloadDir = downloadDir;
        this.dialog = dialog;
        this.newerRelease = newerRelease;
    }

    @Override
    protected void onConfirmed() {
        // downloadDir is the checkbox label that was passed in, and it is null when no checkbox
        // was offered.
        if (downloadDir != null && dialog.isCheckboxChecked()) {
            owner.state.setMode(ActionMode.DOWNLOAD);
        }
        owner.controller.taskContext.execute(()->{
            owner.controller.downloader.setDownload(newerRelease);
            owner.controller.downloader.fetch(true, owner.state.isUpgradeInstallation(), owner.credentials, owner.controller.reporter, owner.parentWindow);
        });
    }
}
