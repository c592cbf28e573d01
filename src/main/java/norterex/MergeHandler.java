package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MergeHandler extends Merger2, RepoPolicy
{
	void requireCleanWorkTree(Repository3 master);

	/**
	 * The callback may be null here but must be non-null in applyMerge.
	 */
	void rebase(Repository3 master, @Nullable RefOrCommitId callback, CommitHash filterId, CommitHash entry) throws ProcessFailedException, IOException;

	void checkoutRef(Repository3 master, @NotNull RefOrCommitId callback, boolean reschedule);

	/**
	 * Ends the merge started by startMerge.
	 */
	void resetHard(Repository3 master);

	void fetchRefs(Repository3 master, Repository3 items);

	void runGc(Repository3 master, boolean items, boolean reschedule);

	/**
	 * Aborts the rebase in progress in the repository and restores the state from before it.
	 */
	void abortRebase(Repository3 master) throws IOException;
}
