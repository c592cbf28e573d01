/*
 * Action that calls the owner's runPullOrFetch with true when executed.
 */
package norterex;

class EnableTask extends UiAction {
	final PullDialog2 owner;

	EnableTask(PullDialog2 owner) {
		this.owner = owner;
	}

	@Override
	protected void executeAction() {
		this.owner.runPullOrFetch(true);
	}
}
