package norterex;

/**
 * Implemented by UI elements that must resync their state when their owner refreshes.
 */
public interface PanelSyncListener {
	/**
	 * Updates UI element.
	 */
	void refresh();
}
