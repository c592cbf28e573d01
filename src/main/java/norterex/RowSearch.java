/*
 * Speed search over the rows of an AcceleratorTable. Each search compiles the typed text into an
 * ObjectFilter through the matcher factory. It then visits each row at most once, starting from an
 * index set by the direction and wrapping at the ends, and selects and shows the first row the
 * filter accepts. The popup closes when the table's enabled state changes, and can rerun the
 * search when rows change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RowSearch extends SpeedSearchBase {
	/**
	 * Where results come from.
	 */
	private final AcceleratorTable source;

	/**
	 * How to filter those (against which data, how to extract it, etc.)
	 */
	private final ArgObjectFactory matcherFactory;

	@NotNull
	public static SpeedSearchBase create(@NotNull final AcceleratorTable source, @NotNull final ArgObjectFactory matcherFactory,
						  final boolean refreshOnContentChange) {
		return new RowSearch(source, matcherFactory, refreshOnContentChange);
	}

	private RowSearch(@NotNull final AcceleratorTable source, @NotNull final ArgObjectFactory matcherFactory,
					  final boolean refreshOnContentChange) {
		super(source.getControl());

		this.source = source;
		this.matcherFactory = matcherFactory;

		source.addEnabledStateListener(() -> hide());

		if (refreshOnContentChange) {
			source.addRowListener(() -> refreshSearch());
		}
	}

	@Override
	protected boolean search(@NotNull final String text, final int direction) {
		// The filter is rebuilt on each call, so it always reflects the current text.
		final ObjectFilter rowMatcher = (ObjectFilter) matcherFactory.createObject(text);

		final int count = source.getRowCount();
		if (count == 0)
			return false;

		// A negative selection index is treated as row 0.
		final int startIndex = Math.max(source.getSelectionIndex(), 0);
		
		// -2: from the first row, -1: from the previous row, 0: from the current row,
		// 1: from the next row, 2: backwards from the last row

		int index;
		int directionToCheck;
		if (direction == -2) {
			directionToCheck = 1;
			index = 0;
		} else if (direction == -1) {
			directionToCheck = -1;
			index = wrapIndex(startIndex - 1, count);
		} else if (direction == 0) {
			directionToCheck = 1;
			index = startIndex;
		} else if (direction == 1) {
			directionToCheck = 1;
			index = wrapIndex(startIndex + 1, count);
		} else if (direction == 2) {
			directionToCheck = -1;
			index = count - 1;
		} else {
			throw new RegistrationException("unexpected " + direction);
		}

		// count steps visit every row once. With 5 rows, direction 1 and row 3 selected, the order
		// is 4, 0, 1, 2, 3. With direction -1 and row 0 selected, it is 4, 3, 2, 1, 0.
		for (int i = 0; i < count; i++) {
			final Object row = source.getRow(index);
			if (row != null && rowMatcher.accepts(row)) {
				source.selectAndShow(row);
				return true;
			}

			index = wrapIndex(index + directionToCheck, count);
		}

		return false;		
	}
}
