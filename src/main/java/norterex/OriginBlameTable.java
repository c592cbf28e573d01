package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Row coloring for the blame origin view: its line objects are the origin lines (LineState), whose
 * current, previous and next highlights give the match kinds while origin changes are
 * highlighted.
 */
class OriginBlameTable extends TableRowColoring {
	private boolean revisionVisible;

	OriginBlameTable(Composite parent, BlameColorScheme colors) {
		super(parent, colors);
	}

	/**
	 * Switches the highlighting of origin changes on or off.
	 */
	public void setRevisionVisible(boolean visible) {
		this.revisionVisible = visible;
	}

	/**
	 * Whether origin changes are highlighted.
	 */
	public boolean hasBlame() {
		return revisionVisible;
	}

	@Override
	@Nullable
	public LineState getElement(int line, DiffDocument rows) {
		return (LineState) rows.getLineObject(line);
	}

	@Override
	@Nullable
	protected MatchKind getKind(Object row) {
		return revisionVisible ? TokenStyleLookup.find((LineState) row) : null;
	}

	@Override
	@Nullable
	protected MatchKind getLeftKind(Object row) {
		return TokenStyleLookup.kindOf(((LineState) row).previousHighlight());
	}

	@Override
	@Nullable
	protected MatchKind getRightKind(Object row) {
		return TokenStyleLookup.kindOf(((LineState) row).nextHighlight());
	}

	@Override
	protected boolean hasAlternateKind(Object row) {
		return revisionVisible && ((LineState) row).hasPrevious();
	}

	@Override
	protected boolean hasAlternateRightKind(Object row) {
		return revisionVisible && ((LineState) row).hasNext();
	}

	@Override
	protected boolean isPlaceholder(Object row) {
		return false;
	}

	@Override
	@Nullable
	protected List getRowItems(Object row) {
		return revisionVisible ? ((LineState) row).getRelatedItems() : null;
	}
}
