/*
 * Supplies row colours and match kinds for a table whose rows are IndexedValue objects wrapping
 * StateItem lines. The untyped hooks of TableRowColoring cast each row to IndexedValue and forward
 * it to typed methods, which read flags from the StateItem. The main match kind comes from the
 * line's ChangeMode, while the left and right kinds are always null. The foreground takes the base
 * class colour first and falls back to the scheme's highlight or default colour.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class DiffLabelProvider extends TableRowColoring {
	private final BlameColorScheme colors;
	/**
	 * When true, a line with no ChangeMode but with flag C is reported as ChangeModified;
	 * otherwise such a line gets no kind.
	 */
	boolean showChanges;

	public DiffLabelProvider(Composite parent, BlameColorScheme colors) {
		super(parent, colors);
		this.colors = colors;
	}

	@Override
	@Nullable
	public IndexedValue getElement(int column, DiffDocument rows) {
		return (IndexedValue)rows.getLineObject(column);
	}

	protected MatchKind getMatchKind(IndexedValue column) {
		return this.computeMatch(column);
	}

	protected MatchKind getSecondaryMatch(IndexedValue column) {
		return null;
	}

	protected MatchKind getTertiaryMatch(IndexedValue column) {
		return null;
	}

	/**
	 * Flag B on the line makes the base class treat the row as a placeholder.
	 */
	protected boolean isIgnoredRow(IndexedValue column) {
		return ((StateItem) column.getValue()).isFlagB();
	}

	@Override
	@Nullable
	public Color getForeground(int column, DiffDocument rows, boolean focused, boolean rowSelected, boolean alternative) {
		Color color = super.getForeground(column, rows, focused, rowSelected, alternative);
		IndexedValue element = (IndexedValue)rows.getLineObject(column);
		if (color != null) {
			return color;
		} else {
			return element != null && ((StateItem) element.getValue()).isFlagD() ? this.colors.getHighlightColor() : this.colors.getDefaultColor();
		}
	}

	/**
	 * A left change means the line is expanded or has flag E; a null line has none.
	 */
	protected boolean hasLeftChange(IndexedValue column) {
		StateItem line = (StateItem) column.getValue();
		return line != null && (line.isExpanded() || line.isFlagE());
	}

	/**
	 * Right-side counterpart: the line is visible or has flag F.
	 */
	protected boolean hasRightChange(IndexedValue column) {
		StateItem line = (StateItem) column.getValue();
		return line != null && (line.isVisible() || line.isFlagF());
	}

	@Nullable
	protected List getRelatedList(IndexedValue column) {
		StateItem line = (StateItem) column.getValue();
		return line != null ? line.getRelatedItems() : null;
	}

	@Nullable
	final MatchKind computeMatch(IndexedValue column) {
		StateItem line = (StateItem) column.getValue();
		ChangeMode changeMode = line.getSelection();
		if (changeMode == null) {
			return line.isFlagC() && this.showChanges ? MatchKind.ChangeModified : null;
		} else if (changeMode == ChangeMode.SIMILARITY) {
			return MatchKind.MatchSimilarity;
		} else if (changeMode == ChangeMode.IN_PLACE) {
			return MatchKind.MatchInPlace;
		} else {
			Assertions.check(changeMode == ChangeMode.CREATION);
			return MatchKind.MatchCreation;
		}
	}

	@Override
	@Nullable
	protected List getRowItems(Object column) {
		return this.getRelatedList((IndexedValue)column);
	}

	@Override
	protected boolean hasAlternateRightKind(Object column) {
		return this.hasRightChange((IndexedValue)column);
	}

	@Override
	protected boolean hasAlternateKind(Object column) {
		return this.hasLeftChange((IndexedValue)column);
	}

	@Override
	protected boolean isPlaceholder(Object column) {
		return this.isIgnoredRow((IndexedValue)column);
	}

	@Override
	protected MatchKind getRightKind(Object column) {
		return this.getTertiaryMatch((IndexedValue)column);
	}

	@Override
	protected MatchKind getLeftKind(Object column) {
		return this.getSecondaryMatch((IndexedValue)column);
	}

	@Override
	protected MatchKind getKind(Object column) {
		return this.getMatchKind((IndexedValue)column);
	}
}
