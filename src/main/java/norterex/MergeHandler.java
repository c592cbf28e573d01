/*
 * Extends Merger2 and RepoPolicy with further operations, each taking a GitSvnRepository; only
 * abortRebase and rebase declare IOException.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MergeHandler extends Merger2, RepoPolicy
{
	void requireCleanWorkTree(GitSvnRepository master);

	void rebase(GitSvnRepository master, @Nullable RefOrCommitId callback, CommitHash filterId, CommitHash entry) throws ProcessFailedException, IOException;

	void checkoutRef(GitSvnRepository master, @NotNull RefOrCommitId callback, boolean reschedule);

	void resetHard(GitSvnRepository master);

	void fetchRefs(GitSvnRepository master, GitSvnRepository items);

	void runGc(GitSvnRepository master, boolean items, boolean reschedule);

	/**
	 * Aborts the rebase in progress in the repository and restores the state from before it.
	 */
	void abortRebase(GitSvnRepository master) throws IOException;
}
