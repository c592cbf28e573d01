/*
 * Button action that opens a ConnectionPage for the dialog's url, settings and credentials, owned
 * by the dialog's owner.
 */
package norterex;

class ProxyErrorDialogAction extends UiAction {
	
	final ProxyErrorDialog dialog;
	
	ProxyErrorDialogAction(final ProxyErrorDialog dialog1, final String label) {
		super(label);
		dialog = dialog1;
	}
	
	@Override
	protected void executeAction() {
		new ConnectionPage(dialog.url, dialog.settings, dialog.credentials, dialog.getOwner()).show(OptionHandler.DUMMY);
	}
	
}
