package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A commit node of the log graph that tells who authored and who committed it, for the author
 * columns of the log.
 */
public interface LogCommitNode {

	/**
	 * The author of the commit.
	 */
	@Nullable
	PersonInfo getParentRef();

	/**
	 * The committer of the commit.
	 */
	@Nullable
	PersonInfo getHeadRef();

	/**
	 * The author as the author column shows it.
	 */
	@Nullable
	BranchRef getRefInfo();
}
