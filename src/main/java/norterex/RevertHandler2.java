/*
 * Repository task that reverts a commit chosen in a dialog. It applies only when the model's
 * single selection is non-null. revertSelected stops if a dirty repository is blocked by the
 * precheck or if the repository and head check fails. Otherwise it opens a RevertDialog, in
 * auto-commit mode when GitFlowConfig.isOffBranch holds, and confirming that dialog runs
 * RevertCommitHandlerAction. isRevertInProgress separately reports a repository that is already
 * reverting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevertHandler2 extends AbstractRepoTask {
	private final ActionFactory factory;
	private final ChooserContext resolver;
	final BranchCallback commitMonitor;
	private final WindowStateProvider treeStatus;

	/**
	 * Returns true and shows a warning only when the repository layout is REVERTING; otherwise it
	 * returns false and shows no dialog.
	 */
	public static boolean isRevertInProgress(@NotNull GitRepoSnapshot repository,
											 @NotNull ViewActionContext owner) {

		if (repository.getLayout() != GitRepositoryState.REVERTING) {
			return false;
		}

		String title = "There is currently a Revert in progress.";
		String message = "You have to finish the Revert before you can continue. "
				+ "To finish the Revert use Commit, to abort use Discard.";
		Dialogs.showWarningAsync(RevertTexts.rawName(), title,
				message, false, owner.getDialogParent());

		return true;
	}

	public RevertHandler2(final StashViewModel manager,
						  final ActionFactory factory,
						  final ChooserContext resolver,
						  final BranchCallback commitMonitor,
						  final ViewActionContext services,
						  final WindowStateProvider treeStatus) {

		super(manager, services);
		this.factory = factory;
		this.commitMonitor = commitMonitor;
        this.treeStatus = treeStatus;
        this.resolver = resolver;
		// Called last, so every field is assigned before registration.
		register();
	}

	protected boolean isApplicable(@NotNull StashViewModel descriptor) {
		RepoScanner2 commit = descriptor.getSingleSelection();
		return commit != null;
	}

	protected void revertSelected(@NotNull StashViewModel descriptor) {
		// Relies on isApplicable having found a selection.
		RepoScanner2 supplied = Checks.notNull(descriptor.getSingleSelection());

		if (supplied.isDirty()) {
			// The flags passed here are false, true, the reverse of those passed in RevertAction.
			if (OperationPrecheck.isBlocked(supplied, RevertTexts.rawName(),
					false, true, commitMonitor, context)) {
				return;
			}
		}

		DialogParent owner = context.getDialogParent();

		if (!RepositoryAction.checkRepositoryAndHead(supplied, RevertTexts.rawName(), context.getDialogParent())) {
			return;
		}

		boolean autoCommitMode = GitFlowConfig.isOffBranch(supplied);
		// The dialog's model comes from an action source created just now for this repository.
		RevertDialog question = new RevertDialog(supplied, autoCommitMode, resolver, context, treeStatus, factory.createAction(supplied).getModel(), owner);

		question.show(new RevertCommitHandlerAction(this, question, supplied));
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel context) {
		return isApplicable(context);
	}

	@Override
	protected void performOn(@NotNull StashViewModel element) {
		revertSelected(element);
	}

}
