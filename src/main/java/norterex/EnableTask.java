package norterex;

/**
 * Enables the owning dialog's controls again.
 */
class EnableTask extends UiAction {
	final PullDialog owner;

	EnableTask(PullDialog owner) {
		this.owner = owner;
	}

	@Override
	protected void getIndex() {
		PullDialog.setEnabled(this.owner, true);
	}
}
