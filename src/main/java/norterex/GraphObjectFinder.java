/*
 * Find-object variant for the commit graph. Refs are looked up from the graph's head, a chosen ref
 * offers check out or reveal, and chosen targets are revealed in the graph.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({ "RedundantSuppression", "DataFlowIssue" })
final class GraphObjectFinder extends FindObjectBase {

	final DialogParent dialogParent;
	final RepositoryNode graph;
	final RevealAction2 graphActions;
	final GitLogGraph revealer;

	// createGraphFinder passes the same DialogParent as owner and owner6.
	GraphObjectFinder(
			RepositoryContext3 repository,
			DateFormatSource commitFormatter,
			StashSettingsProvider context,
			BranchCallback actionRunner,
			SuppressionStore settings,
			WindowStateProvider layoutStore,
			ViewActionContext taskRunnerHost,
			DialogParent owner,
			DialogParent owner6,
			RepositoryNode graph,
			RevealAction2 graphActions,
			GitLogGraph revealer) {
		super(repository, commitFormatter, context, actionRunner, settings, layoutStore, taskRunnerHost, owner);
		this.dialogParent = owner6;
		this.graph = graph;
		this.graphActions = graphActions;
		this.revealer = revealer;
	}

	@Override
	protected void onRefChosen(BranchName ref, Changeset currentHandle) {
		RepositoryRoot repo = currentHandle.getRoot();
		TwoButtonDialog dialog = new TwoButtonDialog(
				"Open Branch", "What do you want to do with the branch?",
				"You either can check it out or reveal in the Graph.",
				"Check Out", "Reveal", true, false,
				dialogParent);
		dialog.show(new GraphChoiceHandler(this, ref, repo, currentHandle));
	}

	// Uses the head snapshot at the root path; with no head it returns null, and the popup then
	// skips ref loading.
	@Override
	protected @Nullable Changeset getInitialSelection() {
		GitRepoSnapshot n = this.graph.getHead();
		if (n == null)
			return null;
		return new RepoPath(n, UnixPath.ROOT);
	}

	// A LabeledValue reveals its source with RevealMode.SET, and a BranchName goes to revealRef
	// with the dialog parent. Any other target type does nothing.
	@Override
	protected void onTargetChosen(Pathed target, Changeset currentHandle) {
		if (target instanceof LabeledValue) {
			LabeledValue c = (LabeledValue)target;
			this.graphActions.accept(new Revelation(c.getSource(), null, RevealMode.SET));
		} else if (target instanceof BranchName) {
			BranchName ref = (BranchName)target;
			this.revealer.revealRef(ref, this.graphActions, this.dialogParent);
		}
	}
}
