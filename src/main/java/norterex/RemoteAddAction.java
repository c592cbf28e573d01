/*
 * Runs when the add-remote dialog is confirmed and passes the entered name, URL and verify choice
 * to RemoteAddHandler, which queues the add.
 */
package norterex;

class RemoteAddAction extends ConfirmedAction {

	final GitRepoSnapshot repository;
	final AddRemoteDialog dialog;
	final RemoteAddHandler handler;

	RemoteAddAction(RemoteAddHandler handler, GitRepoSnapshot repository, AddRemoteDialog dialog) {
		super();
		this.handler = handler;
		this.repository = repository;
		this.dialog = dialog;
	}

	@Override
	protected void onConfirmed() {
		handler.addRemote(repository, dialog.getRemoteName(), dialog.getUrl(), dialog.isVerifyConnection());
	}
}
