package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the row colours of the annotate tables: each line of the document carries a row, and the
 * line background is the row's highlight colour when the row is highlighted, else its own row
 * colour.
 */
public abstract class ShadedRowColors<T> extends DefaultColorScheme {

	protected ShadedRowColors(@NotNull ThemeColors2 colors) {
		super(colors);
	}

	/**
	 * @param selected whether the row is the caret row of a selectable table
	 */
	protected abstract boolean isHighlighted(T row, boolean selected);

	@Nullable
	protected abstract Color getRowColor(T row);

	@Nullable
	protected abstract Color getBackgroundColor(@NotNull T row);

	@Nullable
	protected abstract Color getNodeColor(@NotNull T row);

	/**
	 * Disposes the colours created by this renderer.
	 */
	protected abstract void resetColors();

	@Override
	@Nullable
	public Color getForeground(int index, DiffDocument document, boolean selectable, boolean caretLine, boolean focused) {
		@SuppressWarnings("unchecked")
		final T row = (T) document.getLineObject(index);
		if (row == null) {
			return null;
		}
		return isHighlighted(row, selectable && caretLine) ? getBackgroundColor(row) : getRowColor(row);
	}

	@Override
	public void invalidate() {
		resetColors();
	}
}
