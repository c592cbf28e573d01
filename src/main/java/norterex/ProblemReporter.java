/*
 * Receives the problems RepositoryProblemChecker finds, one callback per kind, mostly given the
 * repository directory and its path as a submodule. checkCommit calls reportProblems only when no
 * check reported, then calls finishCheck after the checks.
 */
package norterex;

import java.io.File;

public interface ProblemReporter{

	ProblemReporter DEFAULT = new NullRepositoryProblemReporter();

	void reportWorktreeMismatch(File p0, File p1, UnixPath p2);

	void reportNestedWorktree(File p0, File p1, File p2, UnixPath p3);

	void reportGitDirMismatch(File p0, File p1, UnixPath p2);

	/**
	 * The two flags are, in order, whether the .git file points inward and whether core.worktree
	 * does, as passed by checkWorktreeLayout.
	 */
	void reportGitFileProblem(File p0, UnixPath p1, boolean p2, boolean p3);

	void reportMultipleWorkTrees(final File p0, final UnixPath p1);

	void reportAutoCrlfProblem(final File p0, final UnixPath p1);

	void reportEmptyIndex(final File p0, final UnixPath p1);

	void reportEncodingMismatch(final File p0, final UnixPath p1);

	void reportSvnCompatibility(final File p0, final UnixPath p1);

	void reportRenameStorm(File p0, UnixPath p1);

	void reportSlowRename(File p0, UnixPath p1);

	void reportSlowScan(File p0, UnixPath p1);

	void reportReplaceRefs(File p0, UnixPath p1);

	void reportProblems(GitRepoSnapshot p0);

	void finishCheck(GitRepoSnapshot p0);
}
