/*
 * Reporter for fetches started by DownloadRunnable; all calls but counts are left to the inherited
 * forwarding.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DownloadProgressListener extends ForwardingUpdateReporter {
	final DownloadRunnable download;

	DownloadProgressListener(DownloadRunnable download, UpdateReporter reporter) {
		super(reporter);
		this.download = download;
	}




	/**
	 * Empty, so count updates never reach the wrapped reporter.
	 */
	@Override
	public void notifyCount(@NotNull String operation, int value) {

	}
}
