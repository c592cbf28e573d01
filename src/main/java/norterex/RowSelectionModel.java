/*
 * Holds a table's selection as an action context: a snapshot of the selected row indices and the
 * row objects. Each table selection event refreshes the snapshot and fires a context change. Both
 * factories return an active model, and setActive also enables or disables the table.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RowSelectionModel extends ActionContext {
	private final List selectedItems = new ArrayList();
	private final AcceleratorTable table;
	private boolean active;
	private int[] selectedRows = new int[0];

	public static RowSelectionModel forTable(final AcceleratorTable table) {
		final RowSelectionModel result = new RowSelectionModel(table);
		result.setActive(true);
		return result;
	}

	public static RowSelectionModel forView(final ItemsTableBinding view) {
		final RowSelectionModel result = new RowSelectionModel(view.getTable());
		result.setActive(true);
		return result;
	}

	/**
	 * The model starts inactive, so the factories' setActive(true) fires a context change and
	 * enables the table.
	 */
	protected RowSelectionModel(final @NotNull AcceleratorTable table) {
		super();
		this.table = table;
		table.addSelectionListener(this::onTableChanged);
		reload();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		// An unchanged value returns early, so no event fires and the table is not touched.
		if (this.active == active) {
			return;
		}

		this.active = active;
		fireContextChanged();
		table.setEnabled(active);
	}

	@Nullable
	public Object getSingleItem() {
		// Null unless exactly one item is selected; zero or two items both give null.
		if (getSelectionCount() != 1) {
			return null;
		}
		return selectedItems.iterator().next();
	}

	@NotNull
	public Set getSelectionSet() {
		final HashSet set = new HashSet(selectedItems);
		return set;
	}

	public int getSelectionCount() {
		return selectedItems.size();
	}

	/**
	 * -1 unless exactly one row index is selected.
	 */
	public int getSelectedRow() {
		if (selectedRows.length != 1) {
			return -1;
		}
		return selectedRows[0];
	}

	@NotNull
	public List getItems() {
		// Read-only view of the live list, so it reflects later reloads.
		final List items = Collections.unmodifiableList(selectedItems);
		return items;
	}

	private void onTableChanged() {
		reload();
		fireContextChanged();
	}

	/**
	 * Refills the list in place, so views returned by getItems follow the new snapshot.
	 */
	private void reload() {
		selectedRows = table.getSelectionIndices();
		selectedItems.clear();
		selectedItems.addAll(table.getSelectedRows());
	}
}
