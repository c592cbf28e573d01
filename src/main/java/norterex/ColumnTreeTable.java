package norterex;

import java.util.List;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Row coloring for the line history view: its line objects are the blame details (StateItem)
 * themselves, mapped to match kinds and change flags as DiffLabelProvider does for the blame
 * view.
 */
class ColumnTreeTable extends TableRowColoring {
	final BlameLineHistoryView owner;

	ColumnTreeTable(BlameLineHistoryView owner, Composite parent, BlameColorScheme colors) {
		super(parent, colors);
		this.owner = owner;
	}

	@Override
	@Nullable
	public StateItem getElement(int line, DiffDocument rows) {
		return (StateItem) rows.getLineObject(line);
	}

	@Override
	@Nullable
	protected MatchKind getKind(Object row) {
		ChangeMode changeMode = ((StateItem) row).getSelection();
		if (changeMode == null) {
			return null;
		} else if (changeMode == ChangeMode.SIMILARITY) {
			return MatchKind.MatchSimilarity;
		} else if (changeMode == ChangeMode.IN_PLACE) {
			return MatchKind.MatchInPlace;
		} else {
			Assertions.check(changeMode == ChangeMode.CREATION);
			return MatchKind.MatchCreation;
		}
	}

	/**
	 * No secondary match kind here.
	 */
	@Override
	protected MatchKind getLeftKind(Object row) {
		return null;
	}

	/**
	 * No tertiary match kind here.
	 */
	@Override
	protected MatchKind getRightKind(Object row) {
		return null;
	}

	@Override
	protected boolean hasAlternateKind(Object row) {
		StateItem line = (StateItem) row;
		return line != null && (line.isExpanded() || line.isFlagE());
	}

	@Override
	protected boolean hasAlternateRightKind(Object row) {
		StateItem line = (StateItem) row;
		return line != null && (line.isVisible() || line.isFlagF());
	}

	@Override
	protected boolean isPlaceholder(Object row) {
		return ((StateItem) row).isFlagB();
	}

	@Override
	@Nullable
	protected List getRowItems(Object row) {
		StateItem line = (StateItem) row;
		return line != null ? line.getRelatedItems() : null;
	}
}
