package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a file comparison: a text pane whose lines carry the history entries of the
 * compared chain, with an index from chain items to their line and offset ranges that follows
 * every change of the lines. Extended by DiffEditorBase.
 */
public abstract class AbstractHistoryPanel extends TextEditorPane {

	@NotNull private final String title;
	/** The index of this side's lines; the same instance colors the lines of this side. */
	@NotNull private final NodeResolver2 positionIndex;

	protected AbstractHistoryPanel(@NotNull String title, @NotNull Composite parent, @NotNull ChangeColors changeColors,
	                               @NotNull BackgroundProvider backgroundProvider, @NotNull NodeResolver2 highlightLookup,
	                               @NotNull ThemeColors2 themeColors) {
		super(parent, changeColors, backgroundProvider, themeColors);
		this.title = title;
		this.positionIndex = highlightLookup;
		positionIndex.setSource(this);
		// The index is built from the line objects, so it is rebuilt whenever the lines change.
		addLinesChangedListener(event -> positionIndex.rebuild());
	}

	/**
	 * The index from the chain items shown on this side to their lines and text offsets.
	 */
	@NotNull
	public final PositionIndex getModel() {
		return positionIndex;
	}

	/**
	 * The chain item the given line belongs to, or null for a line without history entry.
	 */
	@Nullable
	public final ChainItem getItemAt(int line) {
		final Object lineObject = getLineObject(line);
		return lineObject instanceof HistoryEntry ? (ChainItem)((HistoryEntry)lineObject).getValue() : null;
	}

	/**
	 * The chain items of the first and the last of the given lines, or null when either line has
	 * none.
	 */
	@Nullable
	public final BlockSplit<ChainItem, ChainItem> getRange(int startLine, int endLine) {
		final ChainItem first = getItemAt(startLine);
		final ChainItem last = getItemAt(endLine);
		if (first == null || last == null) {
			return null;
		}
		return new BlockSplit<>(first, last);
	}

	/**
	 * Whether the pane holds no text at all.
	 */
	public final boolean isEmpty() {
		return getStyledText().getCharCount() == 0;
	}

	/**
	 * Wraps long lines at the width of the pane, or lets them run on behind a horizontal scroll
	 * bar.
	 */
	public final void setWrapText(boolean wrap) {
		getStyledText().setWordWrap(wrap);
	}

	/**
	 * Puts the caret at the given column of the line and scrolls it into view.
	 */
	public final void markLine(int line, int column) {
		// getLineLength gives the offset at which the line starts.
		final int offset = getLineLength(line) + column;
		showRange(offset, offset);
		moveCaretToOffset(offset);
	}
}
