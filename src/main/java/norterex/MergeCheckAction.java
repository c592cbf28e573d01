/*
 * Merge entry point for a single selected repository. It stops when a rebase, cherry-pick or
 * revert guard blocks the repository. If a merge is already in progress, it offers a hard reset.
 * Otherwise it opens the merge branch dialog, whose confirmation schedules the merge;
 * ResetAndMergeTask reads the package-private mergeListener for that.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeCheckAction extends AbstractRepoTask {
	private final ActionFactory statusProvider;
	private final ChooserContext mergeParams;
	final BranchCallback mergeListener;
	private final WindowStateProvider settings;

	/**
	 * Warns asynchronously and returns true only in the MERGING state; any other state returns
	 * false without a dialog.
	 */
	public static boolean isMergeInProgress(@NotNull GitRepoSnapshot repository, @NotNull ViewActionContext context) {
		if (repository.getLayout() == GitRepositoryState.MERGING) {
			Dialogs.showWarningAsync(MergeTexts.rawName(), "There is currently a Merge in progress.", "You have to finish the Merge before you can continue.", false, context.getDialogParent());
			return true;
		} else {
			return false;
		}
	}

	public MergeCheckAction(StashViewModel request, ActionFactory statusProvider, ChooserContext mergeParams, @NotNull BranchCallback mergeListener, ViewActionContext context, WindowStateProvider settings) {
		super(request, context);
		this.statusProvider = statusProvider;
		this.mergeListener = mergeListener;
		this.settings = settings;
		this.mergeParams = mergeParams;
		this.register();
	}

	protected boolean isApplicable(@NotNull StashViewModel request) {
		return request.getSingleSelection() != null;
	}

	protected void mergeInto(@NotNull StashViewModel request) {
		RepoScanner2 repo = Assertions.checkNotNull(request.getSingleSelection());
		DialogParent dialogParent = this.context.getDialogParent();
		// The guards run in order rebase, cherry-pick, revert, and the first one that returns true
		// ends the method.
		if (RepositoryAction.checkRepositoryAndHead(repo, MergeTexts.rawName(), dialogParent)) {
			if (RebaseToolbarAction.rebaseIfAllowed(repo, this.mergeListener, this.context)) {
				return;
			}

			if (GitCherryPickAction.isCherryPickBlocked(repo, this.context)) {
				return;
			}

			if (RevertHandler2.isRevertInProgress(repo, this.context)) {
				return;
			}

			// A repository still merging cannot start a new merge here; the dialog offers a reset
			// instead, and AbortMergeTask performs it if confirmed.
			if (repo.getLayout() == GitRepositoryState.MERGING) {
				(new CheckboxDialog(MergeTexts.rawName(), "Do you want to reset your working tree?", "Your working tree is in 'merging' state. You may reset it to get out of this state and freshly start over with the merge afterwards.", "Abort Merge", true, null, this.context.getDialogParent()))
					.show(new AbortMergeTask(this, repo));
			} else {
				boolean offBranch = GitFlowConfig.isOffBranch(repo);
				MergeBranchDialog dialog = new MergeBranchDialog(repo, offBranch, this.mergeParams, this.statusProvider.createAction(repo).getModel(), this.settings, this.context.getSuppressionStore(), dialogParent);
				// The same dialog instance goes to the callback, so its chosen target and flags
				// can be read once the user confirms.
				dialog.show(new ResetAndMergeTask(this, dialog, repo));
			}

		}
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel something) {
		return this.isApplicable(something);
	}

	@Override
	protected void performOn(@NotNull StashViewModel something) {
		this.mergeInto(something);
	}
}
