/*
 * Answers yes or no for a local branch and its tracking branch. DISALLOW returns false and ALLOW
 * returns true for every pair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DivergedBranchHandler {

	DivergedBranchHandler DISALLOW = (local, upstream) -> false;
	DivergedBranchHandler ALLOW    = (local, upstream) -> true;

	boolean handleDivergedBranch(@NotNull BranchName branch, @NotNull BranchName branchTracking) throws OperationCancelledException;
}
