/*
 * A confirmed action that, once the user confirms, queues a change of branch tracking from the
 * source ref to the target ref in the given repository.
 */
package norterex;

/**
 * Track the selected branch.
 */
class SetTrackingTask extends ConfirmedAction {

	final TrackingHelper helper;
	final RepositoryRoot env;
	final CommitRefProvider sourceHandle;
	final CommitRefProvider targetHandle;
	final TaskQueue queue;

	SetTrackingTask(TrackingHelper dialogHelper, RepositoryRoot environment, CommitRefProvider sourceHandle, CommitRefProvider targetHandle, TaskQueue queue) {
        this.helper = dialogHelper;
        this.env = environment;
		this.sourceHandle = sourceHandle;
		this.targetHandle = targetHandle;
		this.queue = queue;
	}

    /**
     * Both refs are read from their providers only at confirmation, not when the task is built.
     */
    @Override
	protected void onConfirmed() {
		// Just change the branch tracking information
		TrackingHelper.queueSetTracking(env, sourceHandle.getRef(), targetHandle.getRef(), queue);
	}
}
