/*
 * Records the id of the first commit entry visited as the last path element into a one-slot array
 * shared with the caller, and returns false once it has done so and true for every earlier
 * element. visit checks its arguments and delegates to visitEntry, which also checks the cancel
 * token on each call.
 */
package norterex;

import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

class CommitFinderVisitor implements PathWalkVisitor {
	final CancelToken monitor;
	/**
	 * One-element array owned by the caller; slot 0 keeps whatever the caller put there until an
	 * entry arrives with isLastPathElement set.
	 */
	final TextSource2[] result;
	final CommitLogWalker walker;

	CommitFinderVisitor(CommitLogWalker walker, CancelToken monitor, TextSource2[] foundCommit) {
		this.walker = walker;
		this.monitor = monitor;
		this.result = foundCommit;
	}

	@SneakyThrows
	public boolean visitEntry(@NotNull PathHistoryCommit entry, String[][] path, @NotNull List entries, boolean isLastPathElement) {
		if (entry == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (entries == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (this.monitor.isCancelled()) {
			throw new OperationCancelledException();
		} else {
			if (isLastPathElement) {
				this.result[0] = ObjectIds.wrapId(entry);
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean visit(@NotNull Object entry, String[][] path, @NotNull List entries, boolean isLastPathElement) {
		if (entry == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (entries == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		// Unchecked cast; the walker must pass PathHistoryCommit instances, as EntryFactory creates.
		return visitEntry((PathHistoryCommit) entry, path, entries, isLastPathElement);
	}
}
