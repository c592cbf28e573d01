package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the progress of an operation: a text telling what is being done, and the amount done
 * out of a total.
 */
public interface ProgressMonitor2 {

	/**
	 * Monitor for callers that show no progress.
	 */
	ProgressMonitor2 NO_OP = new ProgressMonitor2() {
		@Override
		public void setText(@NotNull String text) {
			// nothing shows the progress
		}

		@Override
		public void setProgress(long done, long total) {
			// nothing shows the progress
		}
	};

	void setText(@NotNull String text);

	void setProgress(long done, long total);
}
