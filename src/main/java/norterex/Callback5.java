package norterex;

/**
 * Listener notified of a change, with no details passed; listeners re-query whatever they need.
 */
public interface Callback5
{
	/**
	 * Called to notify a listener of a change
	 */
	void invoke();
}
