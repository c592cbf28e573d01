/*
 * Confirmation callback for MergeBranchDialog that schedules the merge from the target,
 * fast-forward and commit settings chosen in the dialog.
 */
package norterex;

class ResetAndMergeTask extends ConfirmOrDeclineAction {
	final MergeCheckAction owner;
	final MergeBranchDialog mergeTask;
	final RepoScanner2 branch;

	ResetAndMergeTask(MergeCheckAction owner, MergeBranchDialog mergeTask, RepoScanner2 branch) {
		this.owner = owner;
		this.mergeTask = mergeTask;
		this.branch = branch;
	}

	@Override
	protected void onConfirmed() {
		// These values are read from the dialog at confirmation, not when the callback is built.
		MergeSupport.scheduleMerge(this.mergeTask.getMergeResult(), this.mergeTask.isFastForwardMerge(), this.mergeTask.getCommitMode(), this.branch, this.owner.context.getTaskQueue(), this.owner.mergeListener, OutputPatterns.forMerge("merge", this.owner.context.getSuppressionStore()));
	}
}
