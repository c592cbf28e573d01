/*
 * Passes a header click to the TableSorter, which reverses the column's direction if it is already
 * the primary sort key, or otherwise moves or adds it to the front.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class ColumnSortListener extends SelectionAdapter {
	final TableColumn column;
	final TableSorter sorter;

	ColumnSortListener(final TableSorter sorter, final TableColumn column) {
		super();
		this.sorter = sorter;
		this.column = column;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		sorter.onColumnClicked(column);
	}
}
