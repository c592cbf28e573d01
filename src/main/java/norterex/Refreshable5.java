package norterex;

/**
 * Implemented by UI elements that must resync their state when their owner refreshes.
 */
public interface Refreshable5 {
	/**
	 * Updates UI element.
	 */
	void refresh();
}
