/*
 * Highlights log rows by their reachability from one selected commit. create installs the filter
 * as the row model's color provider and registers a listener. On each content change the listener
 * records the selected commit, then the set of highlighted entries is rebuilt from a reachability
 * query over the current log snapshot. Changing includeNeighbors rebuilds that set and refreshes
 * the model. Until the first content change the selected commit is null, so nothing is
 * highlighted.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches the graph rows whose commits are related to the selected commit,
 * or, with neighbors excluded, the rows whose commits are not.
 */
final class ContainedCommitsFilter extends DelegatingGraphColors {
	private final AbstractRefsPanel model;
	/**
	 * Holds values from LogRow.getIndex(); it is rebuilt only in refreshMatches and read by
	 * isHighlightedRef.
	 */
	private final Set matches = new HashSet();
	private final LogChooserSupport source;

	private TextSource2 selected;
	/**
	 * Starts false, so by default the filter collects the rows that are not reachable from the
	 * selection.
	 */
	private boolean includeNeighbors;

	public static ContainedCommitsFilter create(final LogChooserSupport source,
                                           final TextSource2 selected) {
		final AbstractRefsPanel model = source.getEntryList();
		source.setSelectedKey(selected);

		// The constructor captures the provider installed so far, so the filter must be built
		// before the next line replaces that provider.
		final ContainedCommitsFilter filter = new ContainedCommitsFilter(model, source);

		model.setColorProvider(new HighlightPushableStyler(filter, false));
		model.addListener(new ContentChangeListener(filter, source, selected));

		return filter;
	}

	private ContainedCommitsFilter(AbstractRefsPanel model,
                                   LogChooserSupport source) {
		super(model.getColorProvider());

		this.model = model;
		this.source = source;
	}

	@Override
    protected boolean isSameBranchPair(CommitGraphNode element,
                             CommitGraphNode element2) {
		return false;
	}

	@Override
    protected boolean isRelatedPair(CommitGraphNode contained,
                             CommitGraphNode subcontained) {
		// A pair counts as related only when both nodes are in the highlight set.
		return isHighlightedRef(contained) && isHighlightedRef(subcontained);
	}

	@Override
    protected boolean isHeadRef(CommitGraphNode containedElem) {
		return false;
	}

	@Override
    protected boolean isHighlightedRef(CommitGraphNode element) {
		return this.matches.contains(element);
	}

	public void setIncludeNeighbors(boolean flag) {
		// An unchanged flag returns early, skipping both the recomputation and the model refresh.
		if (includeNeighbors == flag) {
			return;
		}

		includeNeighbors = flag;

		refreshMatches();

		model.refresh();
	}

	final void refreshMatches() {
		GraphLogModel graph = source.getCurrentCache();
		// Without a cache this returns before clearing, so the previous matches stay.
		if (graph == null) {
			return;
		}

		matches.clear();

		// With no selected commit the set stays empty after clearing.
		if (selected == null) {
			return;
		}

		// The start set holds only the selected commit, checked against the snapshot of the
		// current cache.
		CommitReachability containable = CommitReachability.create(
				Collections.singleton(selected), graph.getLogSnapshot(), false);

		if (includeNeighbors) {
			addMatching(containable);
		} else {
			addNonMatching(containable);
		}
	}

	private void updateSelected(GraphLogModel graph, TextSource2 selected) {
		if (graph == null) {
			return;
		}

		// A graph whose current state has no head leaves the previous selection unchanged.
		if (graph.getCurrent().getHead() == null) {
			return;
		}

		this.selected = selected;
	}

	private void addMatching(CommitReachability isEqual) {
		for (LogRow descriptor : (List<LogRow>) model.getRows()) {
			TextSource2 hashId = descriptor.getCommit();
			// Rows without a commit are never added.
			if (hashId == null)
				continue;

			if (isEqual.isReachable(selected, hashId)) {
				matches.add(descriptor.getIndex());
			}
		}
	}

	private void addNonMatching(CommitReachability equals) {
		for (LogRow descriptor : (List<LogRow>) model.getRows()) {
			TextSource2 hashId = descriptor.getCommit();
			if (hashId == null)
				continue;

			if (!equals.isReachable(selected, hashId)) {
				matches.add(descriptor.getIndex());
			}
		}
	}

	/**
	 * Static bridge that lets ContentChangeListener set the private selection.
	 */
	static void applySelection(ContainedCommitsFilter filter, GraphLogModel graph, TextSource2 selected) {
		filter.updateSelected(graph, selected);
	}

}
