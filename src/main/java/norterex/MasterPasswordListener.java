package norterex;

/**
 * Listener that is notified about the master password.
 */
public interface MasterPasswordListener {

	/**
	 * Called when the master password has been entered.
	 */
	void masterPasswordEntered();
}
