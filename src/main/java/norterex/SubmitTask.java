/*
 * A confirmed action that, after confirmation, runs a ResetTrackingAction for one branch on the
 * context's task queue under the stop-tracking title.
 */
package norterex;

/**
 * Queues a tracking reset for the selected branch.
 */
class SubmitTask extends ConfirmedAction {

	final TrackingHelper helper;
	final ViewActionContext context;
	final BranchSelectionState selection;
	final BranchName branch;

	SubmitTask(TrackingHelper dialogHelper, ViewActionContext context, BranchSelectionState branch, BranchName selectedBranch) {
        this.helper = dialogHelper;
        this.context = context;
		this.selection = branch;
		this.branch = selectedBranch;
	}

    @Override
	protected void onConfirmed() {
		// The repository is taken from the selection at confirmation, not when the task is
		// constructed.
		context.getTaskQueue().execute(new ResetTrackingAction(selection.requireRepo(), branch), new BaseOutputSource(BranchStrings.getStopTrackingTitle()));
	}
}
