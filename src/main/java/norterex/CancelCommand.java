/*
 * UI action whose execution calls the owning ProgressWidget2's resetState, which completes the
 * widget's cancel token.
 */
package norterex;

class CancelCommand extends UiAction {
	final ProgressWidget2 owner;

	CancelCommand(ProgressWidget2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected void executeAction() {
		owner.resetState();
	}
}
