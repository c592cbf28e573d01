package norterex;

/**
 * An action a dialog keeps and runs once the user confirms it, for example the affirmative
 * button of a confirmation or selection dialog.
 */
public abstract class BaseAction2 {

	/** Does the confirmed work; runs on the SWT thread after the user confirmed. */
	protected abstract void getValue();
}
