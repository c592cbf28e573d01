/*
 * Continuation of the LFS track dialog: on confirmation it reads the pattern and queues an
 * LfsTrackCommand with output titled "LFS Track".
 */
package norterex;

class LfsTrackTask extends ConfirmOrDeclineAction {

	final LfsTrackDialog task;
	final GitRepoSnapshot repo;
	final LfsTrackAction action;

	LfsTrackTask(LfsTrackAction action, LfsTrackDialog dialog, GitRepoSnapshot repository2) {
		this.action = action;
		task = dialog;
		repo = repository2;
	}

	@Override
	protected void onConfirmed() {
		String pattern = task.getPattern();
		TaskQueue taskRunner = action.context.getTaskQueue();
		taskRunner.execute(new LfsTrackCommand(this, repo, pattern), new BaseOutputSource("LFS Track"));
	}
}
