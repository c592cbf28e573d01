package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Picks the auxiliary branch the journal of one repository compares against, for example the
 * git-flow develop branch, while its tracking graph is built.
 */
public interface BranchResolver {

	/**
	 * @param local         the current branch; HEAD when HEAD is detached
	 * @param gitflowConfig the git-flow configuration; null when git-flow is not set up
	 * @return the branch to compare against, or null for none
	 */
	@Nullable
	BranchName resolveCommit(@Nullable BranchName local, @Nullable GitFlowConfig gitflowConfig);
}
