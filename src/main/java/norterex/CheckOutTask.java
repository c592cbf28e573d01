/*
 * Checks out one branch in a single repository, and can first point that branch at the commit of
 * another ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CheckOutTask extends SingleRepositoryTask {
	final BranchCheckOutAction action;
	/**
	 * Filled from performCheckOut's expectedState; when set, its resolved commit becomes the new
	 * target of remoteBranch.
	 */
	final BranchName localBranch;
	/**
	 * The branch that is actually checked out.
	 */
	final BranchName remoteBranch;

	CheckOutTask(BranchCheckOutAction action, RepositoryRoot repository, BranchName localBranch, BranchName remoteBranch) {
		super(repository);
		this.action = action;
		this.localBranch = localBranch;
		this.remoteBranch = remoteBranch;
	}

	@Override
	@Nullable
	protected EdtResult executeOn(@NotNull final Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener,
	                                                @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
		if (localBranch != null) {
			// Moves remoteBranch to localBranch's commit; this is how FastForwardAction advances
			// the local branch before switching to it.
			environment.getRefUpdateCommand().update(remoteBranch, environment.getGitRepo().resolve(localBranch), null, output.getOutputMode());
		}
		CheckoutOperation.checkout(remoteBranch, false, null, false, changeset, environment, output, changeListener,
				"Check Out", action.listener, action.callback, monitor, cancelToken, action.context.getDialogParent());
		return null;
	}
}
