/*
 * Keeps the state shared by edge-highlighting color schemes and turns it into colors: the current
 * rows, the selected commits, the set of highlighted BranchPair edges and one node group per
 * selection. setCommits and updateFrom (also reached through setGraph) each clear the derived
 * state and call the subclass's computeHighlights with the latest selection and rows, so either
 * may change first. initColors must run before painting, because paintRow and getDefaultRefColor
 * read the colors it creates; dispose releases them.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A base class for color schemes which highlight certain edges in the log graph.
 */
public abstract class GraphColorizer extends DelegatingColorScheme {
	/**
	 * When true, paintRow gives up at the first listed edge that is not highlighted; when false it
	 * skips that edge.
	 */
	private final boolean stopOnMismatch;

	private final Set highlighted;

	/**
	 * One node set per selected commit; getDefaultRefColor paints any node found in one with the
	 * head color.
	 */
	private final List groups;
	/**
	 * Rows from the last updateFrom. The list is empty until then, so a setCommits call before any
	 * graph computes over no rows.
	 */
	private List commits;
	private List selectedCommits;
	/**
	 * Same commits as selectedCommits, held as a set for the lookup in getDefaultRefColor.
	 */
	private Set selectedHashes;
	private GraphColorScheme colors;

	protected abstract void computeHighlights(List selected, Set highlighted, List index, List rows);

	protected GraphColorizer(boolean useRelatives) {
		super(new GraphColors3());
		this.highlighted = new HashSet();
		this.groups = new ArrayList();
		this.commits = new ArrayList();
		this.selectedCommits = new ArrayList();
		this.selectedHashes = new HashSet();
		this.stopOnMismatch = useRelatives;
	}

	public void updateFrom(GraphCommitList nodeList) {
		this.commits = new ArrayList(nodeList.getNodes());
		highlighted.clear();
		groups.clear();
		// The stored selection is reused, so a new graph keeps the current highlights' basis.
		computeHighlights(selectedCommits, highlighted, groups, commits);
	}

	// Implements SimpleColorScheme
	@Override
	public final void initColors(@NotNull Display display) {
		if (display == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		super.initColors(display);
		this.colors = new GraphColorScheme(display);
	}

	@Override
	public final void dispose() {
		super.dispose();
		GraphColors2.dispose(this.colors);
	}

	@Override
	public final void paintRow(GraphEdge connector, List l, boolean set, CommitDotStyleSink sink) {
		// The default is the common color at offset 1; only a highlighted edge switches to the
		// head color at offset 0.
		sink.setColor(this.colors.commonConnectorColor());
		sink.setOffset(1);
		Color color = null;

		Iterator iterator = l.iterator();
		while (iterator.hasNext()) {
			CommitGraphNode node = (CommitGraphNode) iterator.next();
			// Example with two listed nodes, the first edge highlighted and the second not: with
			// stopOnMismatch the method returns on the second and keeps the common color; without
			// it the head color is set.
			if (!this.highlighted.contains(new BranchPair(node, (CommitGraphNode) connector.getEndNode()))) {
				if (stopOnMismatch) {
					return;
				}
				continue;
			}

			color = this.colors.getHeadColor();
		}

		if (color == null) {
			return;
		}

		sink.setColor(color);
		sink.setOffset(0);
	}

	@Override
	@NotNull
	public final Color getDefaultRefColor(@NotNull CommitGraphNode node) {
		if (node == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		LogCommitRow info = (LogCommitRow) node.getCommit();
		// Selected commits take the anchor color first, then group members the head color, and all
		// others the common color.
		if (this.selectedHashes.contains(info.getCommit())) {
			Color color = this.colors.anchorColor();
			if (color == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return color;
			}
		}

		Iterator iterator = groups.iterator();
		while (iterator.hasNext()) {
			Set set = (Set) iterator.next();
			if (!set.contains(node)) {
				continue;
			}

			Color color = this.colors.getHeadColor();
			if (color == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return color;
			}
		}

		Color color = this.colors.commonConnectorColor();
		if (color == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return color;
		}
	}

	public void setCommits(@NotNull List selected) {
		if (selected == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		highlighted.clear();
		groups.clear();
		// Copied, so later changes by the caller do not alter the stored selection.
		this.selectedCommits = new ArrayList(selected);
		this.selectedHashes = new HashSet(selected);
		computeHighlights(selected, highlighted, groups, commits);
	}

	@Override
	public void setGraph(AbstractGraph graph) {
		updateFrom((GraphCommitList) graph);
	}
}
