/*
 * Persistable sort setting made of a column id and a direction, stored under the keys "id" and
 * "reverse".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SortOrderSpec implements Persistable {
	private String columnId;
	private boolean descending;

	public SortOrderSpec(final @NotNull String columnId, final boolean descending) {
		super();
		this.columnId = columnId;
		this.descending = descending;
	}

	/**
	 * Leaves both fields unset for readFrom to fill.
	 */
	public SortOrderSpec() {
	}

	@Override
	public String toString() {
		return columnId + ' '
				+ (descending ? "descending" : "ascending");
	}

	public String getColumnId() {
		return columnId;
	}

	public boolean isDescending() {
		return descending;
	}

	@Override
	public void writeTo(final @NotNull ValueWriter writer) {
		writer.putString("id", columnId);
		writer.putBoolean("reverse", descending);
	}

	@Override
	public void readFrom(final @NotNull ValueReader reader) throws DataException {
		// columnId is overwritten before validation; if "reverse" is missing, the id is already
		// replaced and descending keeps its old value when ValidationException is thrown.
		columnId = reader.getString("id", (String)null);
		final Boolean reverse = reader.getBoolean("reverse", (Boolean)null);
		if (columnId == null || reverse == null) {
			throw new ValidationException("Invalid table sorting");
		}
		descending = reverse;
	}
}
