/*
 * Find-object variant for the branches view. It starts ref lookups from the single expanded path
 * in the branch view model. A dialog asks whether a chosen ref is checked out or opened in the
 * log, and opened targets go to the log listener.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({ "RedundantSuppression", "DataFlowIssue" })
final class BranchObjectFinder extends FindObjectBase {

	final StashViewModel repositoryBranches;
	final DialogParent dialogParent;
	final ChangeListener6 logOpener;
	final ViewActionContext operationHost;

	// createBranchFinder passes the same DialogParent as owner and owner5, and the same
	// ViewActionContext as taskRunnerHost and operationHost.
	BranchObjectFinder(
			RepositoryContext3 repository,
			DateFormatSource commitFormatter,
			StashSettingsProvider context,
			BranchCallback actionRunner,
			SuppressionStore settings,
			WindowStateProvider layoutStore,
			ViewActionContext taskRunnerHost,
			DialogParent owner,
			StashViewModel repositoryBranches,
			DialogParent owner5,
			ChangeListener6 logOpener,
			ViewActionContext operationHost) {
		super(repository, commitFormatter, context, actionRunner, settings, layoutStore, taskRunnerHost, owner);
		this.repositoryBranches = repositoryBranches;
		this.dialogParent = owner5;
		this.logOpener = logOpener;
		this.operationHost = operationHost;
	}

	// Null when findSingle yields no entry, which makes the popup show repository matches without
	// loading refs.
	@Override
	@Nullable
	protected Changeset getInitialSelection() {
		RepoScanner2 n = (RepoScanner2)CollectionUtils.findSingle(this.repositoryBranches.getExpandedPaths());
		return n != null ? n.createHandle() : null;
	}

	@Override
	protected void onRefChosen(BranchName ref, Changeset currentHandle) {
		RepositoryRoot repo = currentHandle.getRoot();
		TwoButtonDialog dialog = new TwoButtonDialog(
				"Open Branch", "What do you want to do with the branch?",
				"You either can check it out or open it in the Log.",
				"Check Out", "Open in Log", true, false,
				this.dialogParent);
		dialog.show(new BranchChoiceHandler(this, ref, repo, currentHandle));
	}

	// Pairs the target with a null second value and hands it to the log listener along with the
	// host's task queue and EDT holder.
	@Override
	protected void onTargetChosen(Pathed target, Changeset currentHandle) {
		ResultPair result = new ResultPair(target, null);
		this.logOpener.onChange(currentHandle, result, this.operationHost.getTaskQueue(), this.operationHost.getEdtHolder());
	}
}
