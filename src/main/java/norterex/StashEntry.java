/*
 * Pairs a commit hash with the StashEntry2 log entry of one stash. StashIndex stores one per
 * stash, with the stash's first parent as stashCommit, and reads both fields directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashEntry {
	/**
	 * Despite its name, StashIndex fills this with the stash's base commit and returns it from
	 * getStashParent.
	 */
	final TextSource2 stashCommit;
	final StashEntry2 logEntry;

	private StashEntry(@NotNull TextSource2 stashCommit, @NotNull StashEntry2 logEntry) {
		if (stashCommit == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (logEntry == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		this.stashCommit = stashCommit;
		this.logEntry = logEntry;
	}

	// The tag argument is ignored.
	StashEntry(TextSource2 stashCommit, StashEntry2 logEntry, PlaceholderTag tag) {
		this(stashCommit, logEntry);
	}
}
