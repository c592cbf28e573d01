/*
 * Action that toggles the owner's minimized state; it is disabled while the owner is full screen.
 */
package norterex;

class MinimizeAction extends WindowAction {
	final AbstractWindow owner;

	MinimizeAction(AbstractWindow owner) {
		this.owner = owner;
	}

	@Override
	protected boolean canEnable() {
		return !owner.shell.getFullScreen();
	}

	@Override
	public void update() {
		refreshEnabled();
	}

	@Override
	protected void executeAction() {
		owner.setMinimized(!owner.isMinimized());
	}
}
