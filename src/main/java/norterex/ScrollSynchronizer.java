package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the vertical scroll positions of the panes of a diff panel in step: when one pane scrolls,
 * the others show the lines that stand beside its top line, as given by the block pairs.
 */
public class ScrollSynchronizer {
	private final AbstractSplitPane panel;
	private final List<DiffEditorBase> panes;
	private AbstractPanelPairs pairs = AbstractPanelPairs.EMPTY;
	/** The pane the others follow: the one that scrolled last. */
	private DiffEditorBase leader;
	/** Set while the other panes are moved, so their scroll events are not taken as user scrolls. */
	private boolean syncing;

	public ScrollSynchronizer(@NotNull AbstractSplitPane panel, @NotNull List panes) {
		this.panel = panel;
		this.panes = new ArrayList<>((List<DiffEditorBase>) panes);
		this.leader = this.panes.get(0);
		for (DiffEditorBase pane : this.panes) {
			pane.addScrollListener(editor -> {
				if (!this.syncing) {
					this.syncFromPanel(pane);
				}
			});
		}
	}

	/**
	 * Maps a value from the range fromMin..fromMax linearly onto toMin..toMax; an empty source
	 * range maps everything onto toMin.
	 */
	public static int interpolate(int value, int fromMin, int fromMax, int toMin, int toMax) {
		if (fromMax == fromMin) {
			return toMin;
		}
		return toMin + (int) ((long) (value - fromMin) * (toMax - toMin) / (fromMax - fromMin));
	}

	/**
	 * Takes new block pairs, after the diff was computed again, and realigns the panes.
	 */
	public void update(@NotNull AbstractPanelPairs pairs) {
		this.pairs = pairs;
		this.alignPanels();
	}

	/**
	 * Realigns the panes after a change of size, font or layout. Panes that are not split apart
	 * show one text and are left alone.
	 */
	public void alignPanels() {
		if (this.panel.isSplit()) {
			this.syncAll();
		}
	}

	/**
	 * Moves every other pane to follow the leading pane.
	 */
	public void syncAll() {
		this.syncFromPanel(this.leader);
	}

	/**
	 * Makes the given pane the leader and scrolls the other panes to the lines beside its top line.
	 */
	public void syncFromPanel(@NotNull DiffEditorBase source) {
		this.leader = source;
		StyledText sourceText = source.getStyledText();
		if (sourceText.isDisposed()) {
			return;
		}
		int topLine = sourceText.getTopIndex();
		boolean sourceIsLeft = this.panes.indexOf(source) == 0;
		this.syncing = true;
		try {
			for (DiffEditorBase target : this.panes) {
				if (target == source || target.getStyledText().isDisposed()) {
					continue;
				}
				target.getStyledText().setTopIndex(this.pairs.mapLine(topLine, source, sourceIsLeft, target));
			}
		} finally {
			this.syncing = false;
		}
	}
}
