/*
 * Confirmation callback that, once accepted, queues a hard reset of the merging repository to
 * leave its merge state.
 */
package norterex;

class AbortMergeTask extends ConfirmOrDeclineAction {
	final MergeCheckAction owner;
	final RepoScanner2 mergeState;

	AbortMergeTask(MergeCheckAction owner, RepoScanner2 mergeState) {
		this.owner = owner;
		this.mergeState = mergeState;
	}

	@Override
	protected void onConfirmed() {
		// Runs on the owner's task queue rather than inline, with output labelled "Abort Merge".
		this.owner.context.getTaskQueue().execute(new ResetHardAction(this.mergeState, null), new BaseOutputSource("Abort Merge"));
	}
}
