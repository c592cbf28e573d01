/*
 * Confirmation callback that, once the user confirms, resumes license acceptance on the
 * outdated-version step.
 */
package norterex;

class ContinueAction extends ConfirmedAction {
	final OutdatedVersionStep step;

	ContinueAction(OutdatedVersionStep step) {
		this.step = step;
	}

	@Override
	protected void onConfirmed() {
		this.step.continueAnyway();
	}
}
