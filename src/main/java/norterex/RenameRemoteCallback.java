/*
 * Dialog callback that, when the rename dialog is confirmed, reads the new name and queues a
 * RenameRemoteTask. The task reads repository and oldName back from this object.
 */
package norterex;

class RenameRemoteCallback extends ConfirmOrDeclineAction {
	RenameRemoteCallback(RenameRemoteAction owner, AbstractRenameDialog dialog, GitRepoSnapshot repository, String oldName) {
		this.owner = owner;
		this.dialog = dialog;
		this.repository = repository;
		this.oldName = oldName;
	}

	final AbstractRenameDialog dialog;

	final GitRepoSnapshot repository;

	final String oldName;

	final RenameRemoteAction owner;

	@Override
	protected void onConfirmed() {
		String name = this.dialog.getNewName();
		this.owner.context.getTaskQueue().execute(new RenameRemoteTask(this, name), new BaseOutputSource(RemoteTexts.renameName()));
	}
}
