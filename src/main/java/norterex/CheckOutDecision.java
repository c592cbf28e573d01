/*
 * Holds the result of comparing a local branch with a remote reference, and runInEdt turns it into
 * one of three paths: a confirm dialog for a diverged local branch, a fast-forward question, or a
 * direct checkout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckOutDecision implements EdtResult {
	final BranchCheckOutAction action;
	final boolean diverged;
	final BranchName localBranch;
	final BranchName remoteBranch;
	final RepoScanner2 checkOutContext;
	final boolean canFastForward;

	CheckOutDecision(BranchCheckOutAction action, boolean diverged, BranchName localBranch, BranchName remoteBranch, RepoScanner2 checkOutContext, boolean canFastForward) {
		this.action = action;
		this.diverged = diverged;
		this.localBranch = localBranch;
		this.remoteBranch = remoteBranch;
		this.checkOutContext = checkOutContext;
		this.canFastForward = canFastForward;
	}

	@Override
	public void runInEdt(@NotNull DialogParent reporter) {
		if (diverged) {
			CheckboxDialog dialog = new CheckboxDialog(action.getName(),
					"Do you want to check out locally diverged '" + localBranch.getTitle() + "'?",
					AppLocations.getSecondaryPath() + " will check out local '" + localBranch.getTitle() + "' which is diverged from '" + remoteBranch.getTitle() + "'. "
							+ "After checking out '" + localBranch.getTitle() + "' you should probably integrate the diverged remote changes.", "Check Out", false, null, reporter);

			// Confirming checks out the diverged local branch as it is, without moving it.
			dialog.showAndRunOnConfirm(new ForceCheckOutAction(this));
		} else if (canFastForward) {
			TwoButtonDialog dialog = new TwoButtonDialog(action.getName(),
					"Should local '" + localBranch.getTitle() + "' be fast-forwarded to '" + remoteBranch.getTitle() + "'?",
					"The local branch '" + localBranch.getTitle() + "' is behind '" + remoteBranch.getTitle() + "'. "
							+ "You may fast-forward now or do it manually later, e.g. by checking out the branch '" + localBranch.getTitle() + "'.",
					"Fast-Forward", "Leave as is", true, false, reporter);
			// Fast-Forward moves the local branch to the remote commit before switching; Leave as
			// is checks it out unmoved.
			dialog.show(new FastForwardAction(this));
		} else {
			// No local branch yet, or both already on the same commit: check out by local name
			// with no ref update.
			action.performCheckOut(localBranch, null, checkOutContext);
		}
	}
}
