/*
 * Checks for a newer build. It points the controller's downloader at the base URL and fetches. If
 * the fetch returns false and its listener reported nothing, it shows a "no newer build" warning.
 */
package norterex;

class CheckNewerBuildTask implements Runnable {
	final UpdateSettings policy;
	final ProxyCredentials buildInfo;
	final DialogParent parent;
	final UpdateController controller;

	CheckNewerBuildTask(UpdateController updateController, UpdateSettings settings, ProxyCredentials info, DialogParent owner) {
		controller = updateController;
		policy = settings;
		buildInfo = info;
		parent = owner;
	}




	@Override
	public void run() {
		controller.downloader.setDownload(new RemoteResource(controller.baseUrl, 0));

		// A one-element array, so that NewerBuildListener can set it from inside fetch; it becomes
		// true once an error dialog has been shown.
		final boolean[] triggered = new boolean[]{false};

		if (!controller.downloader.fetch(true, policy.isUpgradeInstallation(), buildInfo, new NewerBuildListener(this, controller.reporter, triggered), parent)) {
			if (!triggered[0]) {
				Dialogs.showWarningAsync(UpdateStrings.checkLatestBuildText(), "No newer build found.", "You are already using the latest build.", false, parent);
			}
		}
	}
}
