package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the branch a repository's journal compares against, for example the upstream of the
 * current branch or the git-flow develop branch.
 */
public interface BranchResolver {

	/**
	 * @param dir           the repository's directory
	 * @param local         the current branch; null when HEAD is detached
	 * @param gitflowConfig the git-flow configuration; null when git-flow is not set up
	 * @param remote        the repository's refs
	 * @return the branch to compare against, or null for none
	 */
	@Nullable
	BranchName resolve(@NotNull File dir, @Nullable BranchName local, @Nullable GitFlowConfig gitflowConfig, @NotNull RefSource remote);
}
