package norterex;

public interface RowSelectionListener {
	/**
	 * Called after the table's row selection changes.
	 */
	void rowSelectionChanged();
}
