package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the user whether a local branch that is behind its tracking branch may be fast-forwarded
 * before a Git-Flow operation goes on.
 */
public final class FastForwardPrompt implements DivergedBranchHandler {

	private final String title;
	private final DialogParent parent;

	public FastForwardPrompt(String title, @NotNull DialogParent parent) {
		this.title = title;
		this.parent = parent;
	}

	@Override
	public boolean handleDivergedBranch(@NotNull BranchName branch, @NotNull BranchName branchTracking) {
		// Blocks until the user has answered; declining makes the operation fail.
		return Dialogs.confirm(title,
				"Should local '" + branch.getTitle() + "' be fast-forwarded to '" + branchTracking.getTitle() + "'?",
				"The local branch '" + branch.getTitle() + "' is behind '" + branchTracking.getTitle() + "'.",
				"Fast-Forward", false, parent);
	}
}
