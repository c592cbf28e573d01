package norterex;

/**
 * Listens to check state changes of table rows.
 */
public interface RowCheckStateListener {
	/**
	 * Called after any row's check state changes.
	 */
	void rowCheckStateChanged();
}
