package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The graph table of the log, ref tree and blame views; the table keeps its selection when its
 * items are replaced.
 */
public class SelectionPreservingList extends GraphPanel {

	public SelectionPreservingList(Composite composite, CellRenderer rowRenderer) {
		super(composite, rowRenderer);
	}

	/**
	 * The new rows whose keys were selected: a graph row's key is its {@link LogRow#getRowId()},
	 * another row is its own key.
	 */
	@Override
	protected Set replaceItems(@NotNull List items) {
		Set keys = new HashSet();
		for (Object row : selected) {
			keys.add(keyOf(row));
		}
		super.replaceItems(items);
		Set kept = new HashSet();
		for (Object row : items) {
			if (keys.contains(keyOf(row))) {
				kept.add(row);
			}
		}
		return kept;
	}

	private static Object keyOf(Object row) {
		return row instanceof LogRow ? ((LogRow) row).getRowId() : row;
	}
}
