/*
 * Action that calls the owner's runPullOrFetch with false when executed.
 */
package norterex;

class DisableTask extends UiAction {
	final PullDialog2 owner;

	DisableTask(PullDialog2 owner) {
		this.owner = owner;
	}

	@Override
	protected void executeAction() {
		this.owner.runPullOrFetch(false);
	}
}
