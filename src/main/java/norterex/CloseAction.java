/*
 * UI action that closes its owner window through AbstractWindow.close.
 */
package norterex;

class CloseAction extends UiAction {

	final AbstractWindow owner;

	CloseAction(AbstractWindow owner) {
		this.owner = owner;
	}

	@Override
	protected void executeAction() {
		owner.close();
	}
}
