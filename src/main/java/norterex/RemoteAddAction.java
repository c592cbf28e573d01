package norterex;

/**
 * Forwards the dialog's entries to RemoteAddHandler when the dialog is affirmed.
 */
class RemoteAddAction extends ConfirmedAction {

	final Repository2 repository;
	final AddRemoteDialog dialog;
	final RemoteAddHandler handler;

	RemoteAddAction(RemoteAddHandler handler, Repository2 repository, AddRemoteDialog dialog) {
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
