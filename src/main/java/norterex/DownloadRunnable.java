/*
 * Fetches one remote resource through the controller's downloader, keeping the fetch off the SWT
 * thread.
 */
package norterex;

class DownloadRunnable implements Runnable {
	final UpdateEventHandler handler;
	final RemoteResource download;

	DownloadRunnable(UpdateEventHandler handler, RemoteResource download) {
		this.handler = handler;
		this.download = download;
	}




	@Override
	public void run() {
		// On the SWT thread it re-queues itself on the handler's executor and returns; the fetch
		// runs in the branch below.
		if (UiThread.isSwtThread()) {
			handler.executor.execute(this);
		} else {
			handler.controller.downloader.setDownload(download);
			// No dialog parent is passed.
			handler.controller.downloader.fetch(false, handler.policy.isUpgradeInstallation(), handler.buildInfo, new DownloadProgressListener(this, handler.controller.reporter), null);
		}
	}
}
