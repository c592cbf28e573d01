package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Row coloring for diff tables: maps each row's line state to match kinds, change flags and
 * colors.
 */
class DiffLabelProvider extends TableRowColoring {
	private final DiffColors colors;
	boolean showChanges;

	public DiffLabelProvider(Composite parent, DiffColors colors) {
		super(parent, colors);
		this.colors = colors;
	}

	@Override
	@Nullable
	public DiffRow getElement(int column, DiffDocument rows) {
		return (DiffRow)rows.getLineObject(column);
	}

	protected MatchKind getMatchKind(DiffRow column) {
		return this.computeMatch(column);
	}

	/**
	 * No secondary match kind here; getLeftKind always returns null.
	 */
	protected MatchKind getSecondaryMatch(DiffRow column) {
		return null;
	}

	/**
	 * No tertiary match kind here; getRightKind always returns null.
	 */
	protected MatchKind getTertiaryMatch(DiffRow column) {
		return null;
	}

	protected boolean isIgnoredRow(DiffRow column) {
		return column.getLine().isIgnored();
	}

	@Override
	@Nullable
	public Color getForegroundColor(int column, DiffDocument rows, boolean focused, boolean rowSelected, boolean alternative) {
		// A color from the base class takes priority; otherwise highlighted lines get the
		// highlight color.
		Color color = super.getForegroundColor(column, rows, focused, rowSelected, alternative);
		DiffRow element = (DiffRow)rows.getLineObject(column);
		if (color != null) {
			return color;
		} else {
			return element != null && element.getLine().isHighlighted() ? this.colors.getHighlightColor() : this.colors.getDefaultColor();
		}
	}

	protected boolean hasLeftChange(DiffRow column) {
		DiffLine line = column.getLine();
		return line != null && (line.isLeftModified() || line.isLeftMissing());
	}

	protected boolean hasRightChange(DiffRow column) {
		DiffLine line = column.getLine();
		return line != null && (line.isRightModified() || line.isRightMissing());
	}

	@Nullable
	protected List getRelatedList(DiffRow column) {
		DiffLine line = column.getLine();
		return line != null ? line.getRelatedItems() : null;
	}

	@Nullable
	final MatchKind computeMatch(DiffRow column) {
		DiffLine line = column.getLine();
		// Unlike the other helpers, this one assumes the row has a line and does not check it for
		// null.
		ChangeMode changeMode = line.getChangeMode();
		if (changeMode == null) {
			return line.isModified() && this.showChanges ? MatchKind.ChangeModified : null;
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
		return this.getRelatedList((DiffRow)column);
	}

	@Override
	protected boolean hasAlternateRightKind(Object column) {
		return this.hasRightChange((DiffRow)column);
	}

	@Override
	protected boolean hasAlternateKind(Object column) {
		return this.hasLeftChange((DiffRow)column);
	}

	@Override
	protected boolean isPlaceholder(Object column) {
		return this.isIgnoredRow((DiffRow)column);
	}

	@Override
	protected MatchKind getRightKind(Object column) {
		return this.getTertiaryMatch((DiffRow)column);
	}

	@Override
	protected MatchKind getLeftKind(Object column) {
		return this.getSecondaryMatch((DiffRow)column);
	}

	@Override
	protected MatchKind getKind(Object column) {
		return this.getMatchKind((DiffRow)column);
	}
}
