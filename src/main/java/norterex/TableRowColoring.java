package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the blame views' line colorings: each line of the document carries a row object, whose
 * match kind, boundary lines and decorations the subclass reports; the colors come from the
 * blame color scheme.
 */
public abstract class TableRowColoring implements ChangeColors {
	private final BlameColorScheme colors;

	protected TableRowColoring(@NotNull Composite parent, @NotNull BlameColorScheme colors) {
		this.colors = colors;
	}

	/**
	 * The color a match kind is painted with: background picks the line background over the darker
	 * marker color, selected the variant for the caret line.
	 */
	@NotNull
	public static Color colorFor(@NotNull MatchKind kind, @NotNull BlameColorScheme colors, boolean selected, boolean background) {
		switch (kind) {
		case MatchInPlace:
			if (selected) {
				return background ? colors.getSelectedForeground() : colors.getSelectedDimmedForeground();
			}
			return background ? colors.getPrimaryColor() : colors.getDimmedForeground();
		case MatchSimilarity:
			if (selected) {
				return background ? colors.getSelectedSecondaryForeground() : colors.getSelectedDimmedForeground();
			}
			return background ? colors.getSecondaryForeground() : colors.getDimmedForeground();
		case MatchCreation:
			if (background) {
				return selected ? colors.getBrightAccent() : colors.getAccent();
			}
			return colors.getDimmedAccent();
		default:
			return background && !selected ? colors.getLightBackground() : colors.getDarkBackground();
		}
	}

	/**
	 * The row object of the given line, null where the line has none.
	 */
	@Nullable
	public abstract Object getElement(int line, DiffDocument document);

	@Nullable
	protected abstract MatchKind getKind(Object row);

	/**
	 * The kind the line above the row is drawn with; null takes the row's own kind.
	 */
	@Nullable
	protected abstract MatchKind getLeftKind(Object row);

	/**
	 * The kind the line below the row is drawn with; null takes the row's own kind.
	 */
	@Nullable
	protected abstract MatchKind getRightKind(Object row);

	/**
	 * Whether a line is drawn above the row.
	 */
	protected abstract boolean hasAlternateKind(Object row);

	/**
	 * Whether a line is drawn below the row.
	 */
	protected abstract boolean hasAlternateRightKind(Object row);

	/**
	 * Whether the row is painted with the alternate (striped) background.
	 */
	protected abstract boolean isPlaceholder(Object row);

	/**
	 * The line styles within the row, null for none.
	 */
	@Nullable
	protected abstract List getRowItems(Object row);

	/**
	 * The line background: the match kind's color, the striped background, or null.
	 */
	@Override
	@Nullable
	public Color getForeground(int line, DiffDocument document, boolean selectable, boolean caretLine, boolean focused) {
		Object row = getElement(line, document);
		if (row == null) {
			return null;
		}
		MatchKind kind = getKind(row);
		if (kind != null) {
			return colorFor(kind, colors, caretLine, true);
		}
		return isPlaceholder(row) ? colors.getNeutralColor() : null;
	}

	@Override
	@Nullable
	public Color getBackground(int line, DiffDocument document) {
		return null;
	}

	@Override
	@Nullable
	public Color getLineBackground(int line, DiffDocument document, boolean selected) {
		Object row = getElement(line, document);
		return row != null && hasAlternateKind(row) ? boundaryColor(row, getLeftKind(row), selected) : null;
	}

	@Override
	@Nullable
	public Color getLineForeground(int line, DiffDocument document, boolean selected) {
		Object row = getElement(line, document);
		return row != null && hasAlternateRightKind(row) ? boundaryColor(row, getRightKind(row), selected) : null;
	}

	@NotNull
	private Color boundaryColor(Object row, @Nullable MatchKind kind, boolean selected) {
		if (kind == null) {
			kind = getKind(row);
		}
		return kind != null ? colorFor(kind, colors, selected, false) : colors.getBorderColor();
	}

	@Override
	@NotNull
	public List getDecorations(int line, DiffDocument document) {
		Object row = getElement(line, document);
		List items = row != null ? getRowItems(row) : null;
		return items != null ? items : Collections.emptyList();
	}

	@Override
	@Nullable
	public Object getMarker(int line, DiffDocument document) {
		return null;
	}

	@Override
	public void invalidate() {
	}

	@Override
	public boolean isHighlighting() {
		return false;
	}

	@Override
	@Nullable
	public String getHoverText(QStyledText text, int offset, boolean charOffsetAvailable) {
		return null;
	}

	@Override
	@NotNull
	public Color getDefaultColor() {
		return colors.getTextColor();
	}

	@Override
	@NotNull
	public Color getSelectionColor() {
		return colors.getSelectionColor();
	}

	@Override
	@NotNull
	public Color getCaretColor() {
		return colors.getTextColor();
	}

	@Override
	@NotNull
	public Color getLineNumberColor() {
		return colors.getMutedColor();
	}

	@Override
	@NotNull
	public Color getSeparatorColor() {
		return colors.getBorderColor();
	}

	@Override
	public Color getBlockColor(boolean selected) {
		return selected ? colors.getSelectionColor() : colors.getHighlightColor();
	}
}
