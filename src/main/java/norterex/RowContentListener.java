package norterex;

/**
 * Listens to content changes of table rows.
 */
public interface RowContentListener {
	/**
	 * Called after the rows' content changes.
	 */
	void rowContentChanged();
}
