/*
 * Confirmation callback that holds everything needed to schedule a merge, used after the user
 * agrees to the working-tree prompt in MergeSupport.confirmAndMerge.
 */
package norterex;

final class ConfirmedMergeTask extends ConfirmOrDeclineAction {
	final MergeInfo target;
	final GitRepoSnapshot mergeSource;
	final ViewActionContext context;
	final BranchCallback listener;
	final OutputPatterns hint;

	ConfirmedMergeTask(MergeInfo target, GitRepoSnapshot mergeSource, ViewActionContext context, BranchCallback listener, OutputPatterns hint) {
		this.target = target;
		this.mergeSource = mergeSource;
		this.context = context;
		this.listener = listener;
		this.hint = hint;
	}

	@Override
	protected void onConfirmed() {
		int option = 0;
		int index = 0;
		// Both flags false matches the "to working tree" choice of the options dialog: no
		// fast-forward and no merge commit.
		MergeSupport.scheduleMerge(this.target, false, false, this.mergeSource, this.context.getTaskQueue(), this.listener, this.hint);
	}
}
