package norterex;

/**
 * Disables the owning dialog's controls.
 */
class DisableTask extends UiAction {
	final PullDialog owner;

	DisableTask(PullDialog owner) {
		this.owner = owner;
	}

	@Override
	protected void getIndex() {
		PullDialog.setEnabled(this.owner, false);
	}
}
