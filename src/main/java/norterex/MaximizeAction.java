/*
 * Action that toggles the owner's maximized state and is disabled while the owner is full screen.
 * update computes its label: "Restore" when the shell is maximized outside macOS, otherwise the
 * platform maximize label.
 */
package norterex;

class MaximizeAction extends WindowAction {
	final AbstractWindow owner;

	MaximizeAction(AbstractWindow owner) {
		this.owner = owner;
	}

	@Override
	protected boolean canEnable() {
		return !owner.shell.getFullScreen();
	}

	@Override
	public void update() {
		refreshEnabled();

		String name;
		if (Platform2.isMac() || !owner.shell.getMaximized()) {
			name = AbstractWindow.getMaximizeLabel();
		} else {
			name = "Restore";
		}
		super.setName(name);
	}

	/**
	 * Names set from outside are ignored; only update changes the label, through super.
	 */
	@Override
	public void setName(String name) {
	}

	@Override
	protected void executeAction() {
		owner.saveBounds();

		owner.shell.setMaximized(!owner.shell.getMaximized());

		owner.saveBounds();
	}
}
