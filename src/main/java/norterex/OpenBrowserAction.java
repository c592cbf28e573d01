/*
 * Opens its URL through OpenUrlAction, then closes the owning UpdateDialog with result -1, the
 * same result the dialog's Close button uses.
 */
package norterex;

class OpenBrowserAction extends OpenUrlAction {
	final UpdateDialog dialog;

	OpenBrowserAction(UpdateDialog dialog2, String name, String urlCode, String tooltipId, DialogParent parent) {
		super(name, urlCode, tooltipId, parent);
		this.dialog = dialog2;
	}




	@Override
	protected void executeAction() {
		super.executeAction();
		dialog.close(-1);
	}
}
