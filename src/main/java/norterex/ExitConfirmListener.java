/*
 * Carries the exit dialog's answer back to ExitHandler.confirmExit through shared one-element
 * arrays. Confirming sets accepted and runs the continuation. Choosing any option clears
 * dialogOpen, which ends the caller's event loop.
 */
package norterex;

class ExitConfirmListener extends ConfirmOrDeclineAction {
	/*pp*/ final boolean[] accepted;
	/*pp*/ final Runnable onAccept;
	/*pp*/ final boolean[] dialogOpen;
	/*pp*/ final ExitHandler owner;

	ExitConfirmListener(ExitHandler owner, boolean[] accepted, Runnable onAccept, boolean[] dialogOpen) {
		this.owner = owner;
		this.accepted = accepted;
		this.onAccept = onAccept;
		this.dialogOpen = dialogOpen;
	}

	@Override
	protected void onConfirmed() {
		accepted[0] = true;

		onAccept.run();
	}

	@Override
	public void handleOption(int option) {
		super.handleOption(option);

		dialogOpen[0] = false;
	}
}
