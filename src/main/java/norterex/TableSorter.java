package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Multi-column sorting. sortOrder holds the registered columns, primary first, and clicking a
 * column makes it primary.
 */
final class TableSorter {
	private static final Logger2 LOG = LoggerFactory.getLogger("q.table.sorting");

	private final Map columnSortMap;
	private final List sortOrder;
	private final Table table;
	private final ResortingListener refresher;

	/**
	 * Creates a new table sorter for the specified table.
	 *
	 * @param table the table
	 * @param refresher the callback object to use to refresh the table contents
	 *            after resorting
	 */
	public TableSorter(final @NotNull Table table, final ResortingListener refresher) {
		super();
		columnSortMap = new HashMap();
		sortOrder = new LinkedList();
		this.refresher = refresher;
		this.table = table;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		for (final SortColumn sortColumn : (List<SortColumn>)sortOrder) {
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(sortColumn.toString());
		}
		result.insert(0, '(');
		result.append(')');
		return result.toString();
	}

	public Comparator getComparator() {
		return this::compare;
	}

	/**
	 * Adds sorting functionality to the specified column.
	 *
	 * @param column the column
	 * @param rowComparator the individual row comparator
	 */
	public void register(final @NotNull TableColumn column,
			final @NotNull RowComparator rowComparator) {
		column.addSelectionListener(new ColumnSortListener(this, column));
		// Starts unsorted. A column joins the order only through addSort or a click.
		columnSortMap.put(column, new SortColumn(rowComparator, column));
	}

	/**
	 * Obtains the columns in the same order as returned when we sort by them. The first item in the
	 * list is the primary sort column, the second the secondary column, and so on. If there is no
	 * sorting done, this list will be empty.
	 *
	 * @return the list of columns currently used for sorting
	 */
	public List getSortedColumns() {
		final List result = new ArrayList(sortOrder.size());
		for (final SortColumn c : (List<SortColumn>)sortOrder) {
			result.add(c.column);
		}
		return result;
	}

	public boolean isDescending(final TableColumn column) {
		final SortColumn sortColumn = (SortColumn)columnSortMap.get(column);
		if (sortColumn == null) {
			throw new RegistrationException("column " + column.getText()
					+ " has not been registered for sorting");
		}
		return sortColumn.descending;
	}

	/**
	 * Does not update the table header. Call updateTableSort for that.
	 */
	public void clearSort() {
		sortOrder.clear();
	}

	/**
	 * Appends a new selection direction for the specified column to the end of the list. If the
	 * column has not been registered ({@link #register(TableColumn, RowComparator)}, an unchecked
	 * exception will be thrown.
	 *
	 * @param column the column
	 * @param descending the direction in which to sort by this column
	 */
	public void addSort(final @NotNull TableColumn column, final boolean descending) {
		final SortColumn sortColumn = (SortColumn)columnSortMap.get(column);
		if (sortColumn == null) {
			throw new RegistrationException("column " + column.getText()
					+ " has not been registered for sorting");
		}
		// The direction is kept on the shared SortColumn. Adding the same column twice puts it in
		// the list twice.
		sortColumn.descending = descending;
		sortOrder.add(sortColumn);
	}

	public void updateTableSort() {
		if (sortOrder.isEmpty()) {
			table.setSortColumn(null);
			table.setSortDirection(SWT.NONE);
		} else {
			final SortColumn primary = (SortColumn)sortOrder.get(0);
			table.setSortColumn(primary.column);
			table.setSortDirection(primary.getStyle());
			// The refresher is called only when a sort is active. Clearing the sort leaves the row
			// order as it is.
			refresher.refreshAfterResorting();
		}
	}

	/**
	 * Removes sorting support for all the columns in the specified list.
	 *
	 * @param columns the columns
	 */
	public void unregister(final @NotNull List columns) {
		// Removed columns also leave the active sort order.
		boolean contained = false;
		for (final TableColumn c : (List<TableColumn>)columns) {
			final SortColumn sortColumn = (SortColumn)columnSortMap.remove(c);
			if (sortColumn != null && sortOrder.remove(sortColumn)) {
				contained = true;
			}
		}
	}

	final void onColumnClicked(final @NotNull TableColumn column) {
		// Fails for a column that was never registered.
		final SortColumn sortColumn = (SortColumn)NullChecks.checkNotNull(columnSortMap.get(column));
		LOG.info("Clicked table column " + sortColumn.toString() + " for table "
				+ Debug.describe(table));
		boolean first = true;
		// A click on the primary column flips its direction. A click on a secondary column moves
		// it to the front with its direction kept.
		for (final Iterator i = sortOrder.iterator(); i.hasNext(); first = false) {
			if ((SortColumn)i.next() == sortColumn) {
				if (first) {
					sortColumn.descending = !sortColumn.descending;
				} else {
					i.remove();
					sortOrder.add(0, sortColumn);
				}
				logSortOrder();
				updateTableSort();
				return;
			}
		}
		// A column not yet in the order enters first and ascending.
		sortColumn.descending = false;
		sortOrder.add(0, sortColumn);
		logSortOrder();
		updateTableSort();
	}

	private void logSortOrder() {
		LOG.info("Sort order now: " + this.toString() + " for table " + Debug.describe(table));
	}

	/**
	 * Compares two rows according to the specified sort order.
	 */
	@SuppressWarnings("unchecked")
	private int compare(final Object o1, final Object o2) {
		// Lexicographic: later columns only break ties. With no sort order, every row compares
		// equal.
		for (final SortColumn c : (List<SortColumn>)sortOrder) {
			final int result = c.sorter.compareWithOrder(o1, o2, c.descending);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
