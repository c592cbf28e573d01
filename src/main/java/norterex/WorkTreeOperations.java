/*
 * Groups git operations that each act on a work tree directory given as a File, next to the
 * RepoPolicy override check, which it redeclares. Only rebase and mergeCommits declare
 * ProcessFailedException, so only those two report a failed process as a checked exception.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface WorkTreeOperations extends RepoPolicy {
	@Override
	boolean isOverrideAllowed(GitSvnRepository repo, String path, String oldHash, boolean directoryOnly);

	void abortRebase(File workTree);

	void rebase(File baseDir, RefOrCommitId fromRef, CommitHash from, CommitHash allowOverride) throws ProcessFailedException;

	void checkoutRef(File baseDir, @NotNull RefOrCommitId fromRef, boolean requireProjectBase);

	void requireCleanWorkTree(File d);

	void mergeCommits(File realNewCwd, List fileNamesWithPatternKindAtTop) throws ProcessFailedException;

	void resetHard(File toDir, RefOrCommitId fromRef, boolean allowNonEmptyDirectory);

	void fetchRefs(File parentOfTargetDir, File currentCwd, Collection fileNamesWithPatternKindAtBottom);

	void runGc(File file, boolean readonly, boolean override);
}
