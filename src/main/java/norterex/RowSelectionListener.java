/*
 * Listener called with no arguments when a row selection changes.
 */
package norterex;

public interface RowSelectionListener extends RowSelectionListener3 {
	void rowSelectionChanged();
}
