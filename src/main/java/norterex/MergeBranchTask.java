/*
 * The confirm handler for the merge-branch dialog. On confirm, it runs a MergeOperation that
 * merges the branch's revision into the repository state, with output labelled Merge.
 */
package norterex;

final class MergeBranchTask extends ConfirmOrDeclineAction {

	final BranchRef branch;
	final MercurialViewContext context;
	final RepoState repoState;

	MergeBranchTask(BranchRef branch, MercurialViewContext context, RepoState repoState) {
		this.branch = branch;
		this.context = context;
		this.repoState = repoState;
	}

	@Override
	protected void onConfirmed() {
		TextSource2 other = branch.getRevision();
		// The revision is read from the branch only on confirm, and false is passed as
		// MergeOperation's fastForward flag.
		context.getSettings().execute(new MergeOperation(repoState, other, false), new BaseOutputSource("Merge"));
	}
}
