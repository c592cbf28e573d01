package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches the graph rows whose commits are related to the selected commit,
 * or, with neighbors excluded, the rows whose commits are not.
 */
final class ContainedCommitsFilter extends RowFilter {
	private final CommitGraphModel model;
	private final Set matches = new HashSet();
	private final LogSource source;

	private TextSource2 selected;
	private boolean includeNeighbors;

	public static ContainedCommitsFilter create(final LogSource source,
                                           final TextSource2 selected) {
		final CommitGraphModel model = source.getModel();
		// Selects the commit in the source before the listeners are attached.
		source.select(selected);

		final ContainedCommitsFilter filter = new ContainedCommitsFilter(model, source);

		model.addListener(new FilterUpdater(filter, false));
		// On every content change, the listener reapplies the original commit and rebuilds the
		// matches.
		model.addContentListener(new ContentChangeListener(filter, source, selected));

		return filter;
	}

	private ContainedCommitsFilter(CommitGraphModel model,
                                   LogSource source) {
		super(model.getTree());

		this.model = model;
		this.source = source;
	}

	@Override
    protected boolean isEdgeHidden(GraphElement element,
                             GraphElement element2) {
		return false;
	}

	@Override
    protected boolean isEdgeMatch(GraphElement contained,
                             GraphElement subcontained) {
		// An edge matches only if both of its ends match.
		return isMatch(contained) && isMatch(subcontained);
	}

	@Override
    protected boolean isHidden(GraphElement containedElem) {
		return false;
	}

	@Override
    protected boolean isMatch(GraphElement element) {
		return this.matches.contains(element);
	}

	public void setIncludeNeighbors(boolean flag) {
		// Returns early on an unchanged flag, which avoids a rebuild and a change event.
		if (includeNeighbors == flag) {
			return;
		}

		includeNeighbors = flag;

		refreshMatches();

		model.fireChanged();
	}

	/**
	 * Without a graph, the previous matches are kept. With a graph but no selected commit, the
	 * matches end up empty.
	 */
	final void refreshMatches() {
		CommitGraph graph = source.getGraph();
		if (graph == null) {
			return;
		}

		matches.clear();

		if (selected == null) {
			return;
		}

		AncestorMatcher containable = AncestorMatcher.create(
				Collections.singleton(selected), graph.getCommits(), false);

		// With the flag set, rows related to the selection are matched; without it, the unrelated
		// rows are matched instead.
		if (includeNeighbors) {
			addMatching(containable);
		} else {
			addNonMatching(containable);
		}
	}

	private void updateSelected(CommitGraph graph, TextSource2 selected) {
		if (graph == null) {
			return;
		}

		// The selection is ignored while the graph head has no ID, so the previously selected
		// commit stays.
		if (graph.getHead().getId() == null) {
			return;
		}

		this.selected = selected;
	}

	private void addMatching(AncestorMatcher isEqual) {
		for (GraphRow descriptor : (List<GraphRow>) model.getRows()) {
			TextSource2 hashId = descriptor.getCommitId();
			// Rows without a commit never match in either mode.
			if (hashId == null)
				continue;

			if (isEqual.matches(selected, hashId)) {
				matches.add(descriptor.getElement());
			}
		}
	}

	private void addNonMatching(AncestorMatcher equals) {
		for (GraphRow descriptor : (List<GraphRow>) model.getRows()) {
			TextSource2 hashId = descriptor.getCommitId();
			if (hashId == null)
				continue;

			if (!equals.matches(selected, hashId)) {
				matches.add(descriptor.getElement());
			}
		}
	}

	static void applySelection(ContainedCommitsFilter filter, CommitGraph graph, TextSource2 selected) {
		filter.updateSelected(graph, selected);
	}

}
