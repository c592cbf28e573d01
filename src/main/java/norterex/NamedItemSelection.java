/*
 * Treats the table's column definitions as the selected items and the table's full column list as
 * the candidates, looked up by column title. Every change copies the current list, edits the copy
 * and passes it to setVisibleColumns in one call. Titles are compared with Objects.equals, and the
 * first matching column wins.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedItemSelection {
	private final AcceleratorTable table;

	NamedItemSelection(final @NotNull AcceleratorTable table) {
		super();
		this.table = table;
	}

	@NotNull
	public List<TableModel> getSelectedItems() {
		@SuppressWarnings({"unchecked", "rawtypes"})
		final List<TableModel> selected = table.getColumnDefinitions();
		return selected;
	}

	public void setSelectedItems(final @NotNull List<TableModel> items) {
		table.setVisibleColumns(items);
	}

	public List getSelectedNames() {
		final List result = new ArrayList<>();
		for (final TableModel selected : getSelectedItems()) {
			result.add(selected.getColumnTitle());
		}
		return result;
	}

	/**
	 * Returns the titles of columns that are not in the selected list, sorted in natural order.
	 */
	public List getUnselectedNames() {
		final List<TableModel> selected = getSelectedItems();
		final List result = new ArrayList<>();
		for (@SuppressWarnings("unchecked") final TableModel item : (List<TableModel>)table
				.getAllColumns()) {
			if (selected.contains(item)) {
				continue;
			}
			result.add(item.getColumnTitle());
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Selects or de-selects the item with the specified name.
	 *
	 * @param name the name
	 * @param selected if {@code true}, item will be selected, otherwise, it is de-selected
	 * @return the item or {@code null} if it is de-selected or does not exist
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	public TableModel setSelected(final String name, final boolean selected) {
		// Edits a copy, so the table changes only through setSelectedItems.
		final List<TableModel> items = new ArrayList<>(getSelectedItems());
		final TableModel item = findByName(name, items);
		// Selecting a name that is already selected returns that item and changes nothing;
		// otherwise the column is looked up among all columns and appended at the end.
		if (selected) {
			if (item != null) {
				return item;
			}

			final TableModel other = findByName(name, (List<TableModel>)table.getAllColumns());
			if (other == null) {
				return null;
			}
			items.add(other);
			setSelectedItems(items);
			return other;
		} else {
			if (item == null) {
				return null;
			}
			// Only the first column with that title is removed.
			items.remove(item);
			setSelectedItems(items);
			return null;
		}
	}

	@Nullable
	private TableModel findByName(final String name, final List<TableModel> items) {
		for (final TableModel item : items) {
			if (Objects.equals(name, item.getColumnTitle())) {
				return item;
			}
		}
		return null;
	}
}
