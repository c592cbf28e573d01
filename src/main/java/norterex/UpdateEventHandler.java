package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateEventHandler extends NullUpdateCheckListener {
	final TaskContext executor;
	final UpdateSettings policy;
	final ProxyCredentials buildInfo;
	final UpdateController controller;

	/**
	 * Holds the controller, executor, settings and credentials so each callback can act without
	 * further lookups.
	 */
	UpdateEventHandler(UpdateController controller, TaskContext executor, UpdateSettings policy, ProxyCredentials buildInfo) {
		this.controller = controller;
		this.executor = executor;
		this.policy = policy;
		this.buildInfo = buildInfo;
	}




	@Override
	public void onUpdateInfo(@NotNull UpdateInfo info) {
		RemoteResource resource = UpdateController.resolveResource(controller, info);
		Runnable runnable = resource != null ? new DownloadRunnable(this, resource) : null;
		// Downloads at once only in DOWNLOAD mode with a resolvable resource; otherwise the user
		// is notified and gets the runnable, which may be null, to start it later.
		if (policy.getMode() == ActionMode.DOWNLOAD && runnable != null) {
			runnable.run();
		} else {
			controller.reporter.notifyUpdate(info.getStatus(), UpdateController.versionOf(info), UpdateController.resolveSource(controller, info), UpdateController.resolveUrl(controller, info.getUrl()), runnable, policy);
		}
	}




	@Override
	public void onMessage(@NotNull UpdateInfo3 message) {
		controller.reporter.notifyMessage(message.getVersion(), message.getName(), message.getDescription(), UpdateController.resolveUrl(controller, message.getUrl()), policy);
	}




	@Override
	public void onUpdateItem(@NotNull UpdateDetails item) {
		// In DOWNLOAD mode an auto-applicable item is fetched on the executor instead of being
		// shown; checkNotNull fails fast if the item carries no license.
		if (policy.getMode() == ActionMode.DOWNLOAD && UpdateController.shouldAutoApply(controller, item)) {
			executor.submit(() -> {
				controller.downloader.download(StrictMode.checkNotNull(item.getLicense()));
				controller.downloader.download(false, policy.isUpgradeInstallation(), buildInfo, controller.reporter, null);
			});
		} else {
			// Everything not auto-applied falls through to a notification built from the item's
			// fields and the collected flags.
			controller.reporter.notifyUpdate(item.getName(), item.getDescription(), item.getVersion(), UpdateController.collectFlags(controller.stateStore, item, controller.reporter), UpdateController.resolveUrl(controller, item.getUrl()), policy);
		}
	}




	@Override
	public void onFeature(@NotNull SurveyConfig config) {
		controller.reporter.notifyFeature(config, policy);
	}
}
