/*
 * Runs when the push-to-remote dialog is confirmed. It reads the chosen target, the force-push
 * flag and the remove-stale flag, then queues a PushRemoteBranchesOperation from the selected
 * remote to that target under a "Push To" output source.
 */
package norterex;

class PushRemoteAction extends ConfirmedAction {
	final PushBranchesAction action;
	
	final PushToRemoteDialog dialog;
	final RemoteUrlEntry remote;
	final GitRepoSnapshot repository;
	final DialogParent dialogParent;

	PushRemoteAction(PushBranchesAction action, PushToRemoteDialog dialog, RemoteUrlEntry remote, GitRepoSnapshot repository, DialogParent monitor) {
		super();
		this.action = action;
		this.dialog = dialog;
		this.remote = remote;
		this.repository = repository;
		this.dialogParent = monitor;
	}

	@Override
	protected void onConfirmed() {
		// These values are captured in the dialog's onAffirmation, so they can only be read after
		// confirmation.
		final RemoteUrlEntry targetRemote = dialog.getSelectedRemote();
		final boolean forcePush = dialog.isForcePushChecked();
		final boolean removeStale = dialog.isRemoveChecked();
		action.context.getTaskQueue().execute(new PushRemoteBranchesOperation(remote.toRemote(), targetRemote.toRemote(), forcePush, removeStale, repository, dialogParent), new BaseOutputSource("Push To"));
	}
}
