package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives what a working tree scan finds: changed files, scanned roots with their depth, and
 * submodule states; the scan polls it for cancellation.
 */
public interface StatusListener extends CancelFlag {

	/**
	 * Ignores everything and is never cancelled.
	 */
	StatusListener NOOP = new StatusListener() {
		@Override
		public void onEntry(@NotNull ChangedFile entry) {
		}

		@Override
		public void onRoot(@NotNull StatusEntry5 entry, @NotNull DepthLevel depth) {
		}

		@Override
		public void onStatus(@NotNull StatusEntry entry) {
		}

		@Override
		public boolean isCancelled() {
			return false;
		}
	};

	/**
	 * A file whose state differs from the index or HEAD.
	 */
	void onEntry(@NotNull ChangedFile entry);

	/**
	 * A path that was scanned to the given depth.
	 */
	void onRoot(@NotNull StatusEntry5 entry, @NotNull DepthLevel depth);

	/**
	 * The state of a submodule.
	 */
	void onStatus(@NotNull StatusEntry entry);
}
