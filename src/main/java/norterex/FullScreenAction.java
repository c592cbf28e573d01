/*
 * Toggles the owner window's full screen, saving bounds before and after, and shows the current
 * full-screen state as its selection.
 */
package norterex;

class FullScreenAction extends WindowAction {
	final AbstractWindow owner;

	FullScreenAction(AbstractWindow owner) {
		this.owner = owner;
	}

	@Override
	public void update() {
		setSelected(owner.shell.getFullScreen());
	}

	@Override
	protected boolean allowsToggle() {
		return false;
	}

	@Override
	protected void executeAction() {
		owner.saveBounds();

		owner.shell.setFullScreen(!owner.shell.getFullScreen());

		owner.saveBounds();

		update();
	}
}
