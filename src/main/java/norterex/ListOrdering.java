package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lays the rows of a commit graph out in lanes, in the order of the list.
 */
public final class ListOrdering {

	private ListOrdering() {
	}

	/**
	 * Places every row of the list in its column and routes the connectors to its parents. The
	 * rows must come in rising commit time (the row order of the graph) and have fresh graph nodes
	 * (see {@link AbstractCommitNode#initContext}).
	 *
	 * @param rows      the rows, each a {@link GraphNode5}
	 * @param positions the preferred columns of commits
	 * @param settings  how connectors are drawn
	 * @param collapsed rows that show only their first parent
	 * @return the laid out rows, in the same order
	 */
	@NotNull
	public static List sortByGraph(@NotNull List rows, @NotNull Positions positions, @NotNull ConnectorSettings settings, @NotNull Set collapsed) {
		ItemLookup lookup = new GraphNodeAdapter(collapsed);
		SortedGraphItems sortedGraph = new SortedGraphItems(lookup);
		for (GraphNode5 row : (List<GraphNode5>) rows) {
			GraphNodeHolder holder = row::getIndex;
			sortedGraph.add(holder);
		}
		new GraphLayouter(lookup, settings, positions).layout(sortedGraph);
		List laidOut = new ArrayList();
		for (GraphNodeHolder holder : (List<GraphNodeHolder>) sortedGraph.getConfirmed()) {
			laidOut.add(holder.getNode().getCommit());
		}
		return laidOut;
	}
}
