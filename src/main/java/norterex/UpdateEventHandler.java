/*
 * Reacts to update-check results. Depending on the policy's mode, it either starts a download or
 * hands the result to the controller's reporter for display. A download starts only in DOWNLOAD
 * mode, and only when the controller resolves something to fetch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateEventHandler extends NullUpdateCheckListener {
	final TaskContext executor;
	final UpdateSettings policy;
	final ProxyCredentials buildInfo;
	final UpdateController controller;

	UpdateEventHandler(UpdateController controller, TaskContext executor, UpdateSettings policy, ProxyCredentials buildInfo) {
		this.controller = controller;
		this.executor = executor;
		this.policy = policy;
		this.buildInfo = buildInfo;
	}




	@Override
	public void onUpdateInfo(@NotNull UpdateInfo info) {
		// resolveRelease may give null; then no DownloadRunnable exists, and the message is shown
		// with a null action.
		RemoteResource resource = controller.resolveRelease(info);
		Runnable runnable = resource != null ? new DownloadRunnable(this, resource) : null;
		if (policy.getMode() == ActionMode.DOWNLOAD && runnable != null) {
			// Run directly; DownloadRunnable itself moves the fetch to the executor when called on
			// the SWT thread.
			runnable.run();
		} else {
			controller.reporter.showMessage(info.getStatus(), UpdateController.titleOf(info), controller.descriptionOf(info), controller.getLicenseLabel(info.getUrl()), runnable, policy);
		}
	}




	@Override
	public void onMessage(@NotNull UpdateMessage message) {
		controller.reporter.showOptionalUpgrade(message.getVersion(), message.getName(), message.getDescription(), controller.getLicenseLabel(message.getUrl()), policy);
	}




	@Override
	public void onUpdateItem(@NotNull UpdateDetails item) {
		if (policy.getMode() == ActionMode.DOWNLOAD && controller.isResolvableUpdate(item)) {
			executor.execute(() -> {
				// Runs later on the executor; the item's license is passed through
				// Assertions.checkNotNull before it becomes the download.
				controller.downloader.setDownload(Assertions.checkNotNull(item.getLicense()));
				// Unlike DownloadRunnable, this fetch reports straight to the controller's
				// reporter.
				controller.downloader.fetch(false, policy.isUpgradeInstallation(), buildInfo, controller.reporter, null);
			});
		} else {
			controller.reporter.showUpgradePrompt(item.getName(), item.getDescription(), item.getVersion(), UpdateController.resolveHint(controller.hintSettings, item, controller.reporter), controller.getLicenseLabel(item.getUrl()), policy);
		}
	}




	@Override
	public void onFeature(@NotNull SurveyConfig config) {
		// The survey config is handed to the reporter's error dialog along with the policy.
		controller.reporter.showErrorDialog(config, policy);
	}
}
