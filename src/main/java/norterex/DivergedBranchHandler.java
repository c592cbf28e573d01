package norterex;

import org.jetbrains.annotations.NotNull;

public interface DivergedBranchHandler {

	/**
	 * Handlers that refuse or accept a diverged branch without asking.
	 */
	DivergedBranchHandler DISALLOW = (local, upstream) -> false;
	DivergedBranchHandler ALLOW    = (local, upstream) -> true;

	boolean handleDivergedBranch(@NotNull Branch2 branch, @NotNull Branch2 branchTracking) throws CancelledException6;
}
