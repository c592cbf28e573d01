/*
 * Confirmation adapter that runs the wrapped Runnable only when the user confirms.
 */
package norterex;

final class RunnableTask extends ConfirmOrDeclineAction {
	final Runnable runnable;

	RunnableTask(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	protected void onConfirmed() {
		this.runnable.run();
	}
}
