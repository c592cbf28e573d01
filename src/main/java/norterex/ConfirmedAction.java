package norterex;

/**
 * An action a dialog keeps and runs once the user confirms it, for example the affirmative
 * button of a confirmation or selection dialog.
 */
public abstract class ConfirmedAction implements OptionHandler {

	/** Does the confirmed work; runs on the SWT thread after the user confirmed. */
	protected abstract void onConfirmed();

	/**
	 * Runs getValue for option 2, the confirmation; any other option is ignored.
	 */
	@Override
	public void handleOption(int option) {
		if (option == 2) {
			onConfirmed();
		}
	}
}
