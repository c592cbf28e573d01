/*
 * Dialog callback that, once the remote properties dialog is confirmed, passes the dialog's
 * entered values, along with the captured remote, repository and remote name, to the owning
 * action's saveRemote.
 */
package norterex;

class EditRemoteCallback extends ConfirmOrDeclineAction {
	EditRemoteCallback(RemotePropertiesAction owner, RemoteUrlEntry remote, GitRepoSnapshot repository, String remoteName, RemotePropertiesDialog dialog) {
		this.owner = owner;
		this.remote = remote;
		this.repository = repository;
		this.remoteName = remoteName;
		this.dialog = dialog;
	}

	final RemoteUrlEntry remote;
	final GitRepoSnapshot repository;
	final String remoteName;
	final RemotePropertiesDialog dialog;
	final RemotePropertiesAction owner;

	@Override
	protected void onConfirmed() {
		// isNameChanged() is passed as saveRemote's verify argument, so the URL is checked against
		// Git only when its text was edited in the dialog.
		this.owner.saveRemote(this.remote, this.repository, this.remoteName, this.dialog.getName(), this.dialog.getPushUrl(), this.dialog.isNameChanged(), this.dialog.isBackgroundPoll());
	}
}
