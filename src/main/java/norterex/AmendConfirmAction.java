/*
 * Dialog callback from AmendChecker.confirmAmend that runs the held commit action once the user
 * confirms.
 */
package norterex;

class AmendConfirmAction extends ConfirmOrDeclineAction {
	final Runnable runnable;
	final AmendChecker checker;

	AmendConfirmAction(AmendChecker checker, Runnable runnable) {
		this.checker = checker;
		this.runnable = runnable;
	}

	@Override
	protected void onConfirmed() {
		this.runnable.run();
	}
}
