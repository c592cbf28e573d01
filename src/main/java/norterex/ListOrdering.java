package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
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
	 * rows come newest first (the row order of the graph) and have fresh graph nodes (see
	 * {@link AbstractCommitNode#initContext}); rows of equal time are put in graph order, every row
	 * before its parents, since the layout needs each row strictly above the rows it connects to.
	 *
	 * @param rows      the rows, each a {@link GraphNode5}
	 * @param positions the preferred columns of commits
	 * @param settings  how connectors are drawn
	 * @param collapsed rows that show only their first parent
	 * @return the laid out rows, in the same order
	 */
	@NotNull
	public static List sortByGraph(@NotNull List rows, @NotNull Positions positions, @NotNull ConnectorSettings settings, @NotNull Set collapsed) {
		ItemLookup graph = new GraphNodeAdapter(collapsed);
		List ordered = childrenFirst(rows, graph);
		// The layout orders rows by the lookup's time; the place in graph order is unique and keeps
		// every row before its parents.
		Map<Object, Long> rowTimes = new HashMap<>();
		for (int i = 0; i < ordered.size(); i++) {
			rowTimes.put(ordered.get(i), (long) i);
		}
		ItemLookup lookup = new ItemLookup() {
			@Override
			public Long getTimestamp(Object row) {
				return rowTimes.get(row);
			}

			@Override
			@NotNull
			public GraphNode2 find(Object row) {
				return graph.find(row);
			}

			@Override
			public List getParents(Object row) {
				return graph.getParents(row);
			}
		};
		SortedGraphItems sortedGraph = new SortedGraphItems(lookup);
		for (GraphNode5 row : (List<GraphNode5>) ordered) {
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

	/**
	 * The rows in their given order, except that a row comes only after all of its children among
	 * the rows.
	 */
	@NotNull
	private static List childrenFirst(@NotNull List rows, @NotNull ItemLookup graph) {
		Map<Object, Integer> indexes = new HashMap<>();
		for (int i = 0; i < rows.size(); i++) {
			indexes.put(rows.get(i), i);
		}
		int[] childCounts = new int[rows.size()];
		for (Object row : rows) {
			for (Object parent : graph.getParents(row)) {
				Integer index = indexes.get(parent);
				if (index != null) {
					childCounts[index]++;
				}
			}
		}
		PriorityQueue<Integer> ready = new PriorityQueue<>();
		for (int i = 0; i < rows.size(); i++) {
			if (childCounts[i] == 0) {
				ready.add(i);
			}
		}
		List ordered = new ArrayList();
		while (!ready.isEmpty()) {
			Object row = rows.get(ready.poll());
			ordered.add(row);
			for (Object parent : graph.getParents(row)) {
				Integer index = indexes.get(parent);
				if (index != null && --childCounts[index] == 0) {
					ready.add(index);
				}
			}
		}
		return ordered;
	}
}
