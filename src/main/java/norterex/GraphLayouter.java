/*
 * Assigns each node of a sorted commit graph a lane index, row by row, and builds the connector
 * geometry between consecutive rows. layout() first gives every node its row position as a
 * temporary column. For each later row it carries the previous node's connectors in a fresh
 * ConnectorColumns through a fixed sequence: end arriving connectors, start connectors to new
 * parents, reorder and compact lanes, pick the node's lane, then attach, move and finish the
 * remaining edges. The per-row state lives in that ConnectorColumns and in each node's incoming
 * and outgoing edge sets, so every step depends on the lane changes made by the steps before it.
 * rowInfo supplies minimum and maximum lane hints per commit, and the ItemLookup resolves commits
 * to nodes, parents and timestamps.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphLayouter {
	private static final Logger2 log = LoggerFactory.getLogger("sc.log.graph");
	private static final Logger2 statsLog = LoggerFactory.getLogger("sc.log.graph.statistics");
	/**
	 * Directory for per-row debug dumps; while it is null, dumpDebug writes nothing.
	 */
	private static final String debugDir = SystemProps.getStringProperty("log.graph.debugDir", null);
	/**
	 * Shared "nothing found" result; layout turns a false first value into a null previous index.
	 */
	private final static BlockSplit noResult = new BlockSplit(false, null);

	/**
	 * Counts created instances; each instance takes the current count as its id for debug dump
	 * file names.
	 */
	private static int instanceCount = 0;

	private final ItemLookup graph;
	private final ConnectorSettings options;
	private final Positions rowInfo;
	/**
	 * Fixed order for walking outgoing edge sets, so resolvePending and finalizeRow handle edges
	 * in a stable sequence.
	 */
	private final Comparator nodeOrder;
	private final int instanceId;
	/**
	 * Incremented by every dumpDebug call, even when nothing is written, so dump file names follow
	 * call order.
	 */
	private int debugCounter;

	public GraphLayouter(@NotNull ItemLookup graph, @NotNull ConnectorSettings options, @NotNull Positions rowInfo) {
		this.options = options;
		this.rowInfo = rowInfo;
		this.graph = graph;
		nodeOrder = new EdgeComparator(graph);
		instanceId = instanceCount++;
		// placeNewEdges starts long connectors at source row + 3 and ends them at target row − 3.
		// A minimum of 7 keeps the end after the start: source 10 and target 17 give 13 and 14.
		Assertions.check(options.getMaxConnectorLength() >= 7);
	}

	public void layout(@NotNull SortedGraphItems sortedGraph) {
		List<GraphNodeHolder> items = sortedGraph.getItems();
		Set<Object> nodesInSortedGraph = nodesOf(items);
		dumpDebug("initialization", sortedGraph);

		// Only a graph with nothing confirmed and no node columns is accepted, because the loop
		// below assigns columns and confirms each row exactly once.
		Assertions.check(sortedGraph.getConfirmed().isEmpty());
		for (GraphNodeHolder item : sortedGraph.getItems()) {
			Assertions.check(!item.getNode().hasColumn());
		}

		int beforeCount = sortedGraph.getConfirmed().size();
		long loopStartMs = System.currentTimeMillis();
		// Columns are set before any row is processed, so connectChildren and placeNewEdges can
		// compare a parent's row with the current row, including parents further down.
		for (int i = 0, count = items.size(); i < count; i++) {
			// set a temporary column for every node
			items.get(i).getNode().setColumn(i);
		}

		for (int i = 0, count = items.size(); i < count; i++) {
			GraphNodeHolder holder = items.get(i);
			GraphNode2 node = holder.getNode();
			// The minimum lane hint is applied as an override before this row's layout is read.
			applyRowInfo(node);

			Integer targetLayout = rowInfo.getMax(node.getCommit());

			// The first row has no previous node and no connectors. It only links its parents and
			// takes the maximum lane hint, or lane 0.
			if (i == 0) {
				connectChildren(node, i);
				node.setIndex(targetLayout != null ? targetLayout : 0);
				updateRowExtent(node);
				sortedGraph.confirm(holder);
				continue;
			}

			GraphNode2 previousNode = items.get(i - 1).getNode();

			// The current node inherits every outgoing connector still open at the previous node;
			// transferEdges and resolvePending later take edges from this set.
			copyBranches(node, previousNode);

			// Lanes are rebuilt from the previous node on each row, and every step below mutates
			// this one object in order.
			ConnectorColumns columns = ConnectorColumns.create(previousNode, options.isForkRightMost(),
					options.isPreserveUntilFork());

			// move incoming connectors
			transferEdges(previousNode, node, columns);

			// start connectors from the previous node to its parents
			List<Object> placedParents = placeNewEdges(previousNode, node, columns, nodesInSortedGraph);
			// move the first parent's connector left to the previous node's index
			compactLeft(previousNode, columns);

			// connect to the parents
			connectChildren(node, i);

			// determine column
			BlockSplit blockSplitInfo = chooseColumn(previousNode, node, columns);
			// A true split with a lane number forces that lane. A true split with null (the own
			// connector was moved) and a false split both leave the choice to pickIndex.
			Integer previousIndex = (Integer) ((Boolean) blockSplitInfo.getFirst() ? blockSplitInfo.getSecond() : null);
			// find column for new node
			Integer column = pickIndex(node, columns, previousIndex);

			// detach duplicate connectors of this node
			List<GraphEdge> leftoverConnectors = collectExtraEdges(node, columns);
			// compact columns
			columns.compactColumns(column, options.getRectilinearity());
			// start connectors of outgoing edges ending at this row
			resolvePending(node, columns);
			// Extension comes after compaction and pending starts, and before computeColumn, which
			// reads each connector's lane at its start node's index.
			columns.extendConnectors();
			// place node
			node.setIndex(computeColumn(node, columns, targetLayout));

			// incoming edges are the remaining columns
			node.getIncoming().clear();
			// The live lane connectors become the node's entire incoming set, replacing what it
			// held before.
			node.getIncoming().addAll(columns.getColumns(false));
			attachEdges(previousNode, node, columns, placedParents);
			// move remaining extra edges
			moveEdges(previousNode, node, columns, leftoverConnectors);
			// move edges pointing right to node
			moveRightEdges(previousNode, node, columns);

			// finish row
			finalizeRow(node, columns);
			// finishConnectors runs only after finalizeRow has placed this row's arrows.
			columns.finishConnectors();

			// The extent is computed only after every edge of the row has been added to the
			// incoming set.
			updateRowExtent(node);

			dumpDebug("row-done", sortedGraph);
			sortedGraph.confirm(holder);
		}

		int afterCount = sortedGraph.getConfirmed().size();
		long loopEndMs = System.currentTimeMillis();
		// The count is taken after the empty-confirmed check, so the logged number is the rows
		// confirmed by this call.
		statsLog.info("Layouting of " + (afterCount - beforeCount) + " lines took " + (loopEndMs - loopStartMs) + "ms");
	}

	/**
	 * Links the node's position to each parent that has no column or lies in a later row than
	 * startColumn. Before linking, that parent's position is overridden with its minimum lane
	 * hint. Parents at or above the row are already placed and are skipped. The first parent is
	 * linked with the flag set.
	 */
	private void connectChildren(GraphNode2 node, int startColumn) {
		// link the positions of parents which are not laid out yet
		int currentLayout = node.getPosition().getLayout();
		List<Object> parents = graph.getParents(node.getCommit());
		for (int i = 0; i < parents.size(); ++i) {
			Object child = parents.get(i);
			GraphNode2 childNode = graph.find(child);
			// parent's column is not ready - fill in override for correct row.
			if (childNode.hasColumn() && childNode.getColumn() <= startColumn) {
				continue;
			}

			LayoutNode targetPos = childNode.getPosition();
			targetPos.setOverride(rowInfo.getMin(child));

			node.getPosition().link(targetPos, currentLayout, i == 0);
		}
	}

	private void applyRowInfo(GraphNode2 node) {
		node.getPosition().setOverride(rowInfo.getMin(node.getCommit()));
	}

	private void copyBranches(GraphNode2 toNode, GraphNode2 fromNode) {
		// copy outgoing connectors
		toNode.getOutgoing().addAll(fromNode.getOutgoing());
	}

	/**
	 * Ends the connector that arrived at srcNode. Then, for each incoming edge of srcNode whose
	 * start index is srcNode's row, it stops that edge's lane and moves the edge from targetNode's
	 * incoming set to its outgoing set.
	 */
	private void transferEdges(GraphNode2 srcNode, GraphNode2 targetNode, ConnectorColumns columns) {
		// stop the connector ending at the source node
		GraphEdge connector = columns.findConnector(srcNode);
		if (connector != null)
			columns.stopConnector(connector, true);

		// transfer edges to target node
		int srcColumn = srcNode.getColumn();
		for (GraphEdge edge : srcNode.getIncoming()) {
			Integer startIndex = edge.getStartIndex();
			if (startIndex == null || startIndex.intValue() != srcColumn)
				continue;

			columns.stopConnector(edge, true);
			targetNode.getIncoming().remove(edge);
			targetNode.getOutgoing().add(edge);
		}
	}

	/**
	 * Starts a connector for each parent of srcNode that still needs one. Returns the parents that
	 * reuse a connector already in the lanes; attachEdges requires a mapped connector for each
	 * returned parent.
	 */
	private List<Object> placeNewEdges(GraphNode2 srcNode, GraphNode2 targetNode,
	                                   ConnectorColumns columns, Set<Object> nodesInSortedGraph) {
		List<GraphEdge> columnList = columns.getColumns(false);
		Object srcCommit = srcNode.getCommit();
		Object targetCommit = targetNode.getCommit();
		// Parents are ordered by their layout as seen from the target commit, so new connectors
		// are started in that order.
		List<Object> parents = CollectionUtils.sortedCopy(graph.getParents(srcCommit),
				(o1, o2) -> Comparisons.compareInts(graph.find(o1).getPosition().computeLayout(targetCommit),
						graph.find(o2).getPosition().computeLayout(targetCommit)));
		// With no parents, nothing is started and the empty list is returned.
		if (parents.isEmpty()) {
			return parents;
		}

		Map<Object, GraphEdge> nodeToConnector = mapByNode(srcNode, parents, columnList);
		// preserve parent from predecessor / all separate edges
		List<Object> remaining;
		// In preserve-until-fork mode the first parent always gets a new connector, even if one is
		// mapped, so it never appears in the result. Other parents get a connector only if
		// unmapped. Example: parents [A, B, C] with B mapped give remaining [A, C] and result [B].
		if (options.isPreserveUntilFork()) {
			List<Object> first = new ArrayList<>(parents.subList(0, 1));
			remaining = new ArrayList<>(parents.subList(1, parents.size()));
			remaining.removeAll(nodeToConnector.keySet());
			first.addAll(remaining);

			remaining = first;
		} else {
			remaining = new ArrayList<>(parents);
			remaining.removeAll(nodeToConnector.keySet());
		}

		for (Object parent : remaining) {
			GraphNode2 node = graph.find(parent);
			boolean inGraph = nodesInSortedGraph.contains(node.getCommit());
			// A parent outside the sorted graph is treated as lying one row past the last row.
			int nodeColumn = inGraph ? node.getColumn() : nodesInSortedGraph.size();
			// A parent at least maxConnectorLength rows away gets start index source row + 3 and,
			// if it is in the graph, end index parent row − 3. Source 4, length 7 and parent 20
			// give 7 and 17.
			boolean fromLeft = nodeColumn >= srcNode.getColumn() + options.getMaxConnectorLength();

			GraphEdge connector = createEdge(srcNode, node);
			if (fromLeft) {
				connector.setStartIndex(srcNode.getColumn() + 3);
				if (inGraph) {
					connector.setEndIndex(node.getColumn() - 3);
				}
			}

			columns.startConnector(connector, rowInfo.getMax(node.getCommit()));

			srcNode.getIncoming().add(connector);
		}

		List<Object> result = new ArrayList<>(parents);
		result.removeAll(remaining);
		return result;
	}

	/**
	 * Maps each parent to the first lane connector that ends at it and does not start at node.
	 * Connectors whose anchored span covers node's row are skipped: they start at or before that
	 * row and their end is unset or after it. A parent with no such connector is left out. The
	 * assertion rejects a second mapping, which only a repeated parent can cause.
	 */
	private static Map<Object, GraphEdge> mapByNode(GraphNode2 node, List<Object> commits,
	                                                List<GraphEdge> columnList) {
		Map<Object, GraphEdge> oldConnectors = new HashMap<>();
		for (Object parent : commits) {
			// find mapped connectors
			for (GraphEdge connector : columnList) {
				Integer startIndex = connector.getStartIndex();
				Integer endIndex = connector.getEndIndex();
				boolean placed = startIndex != null && startIndex <= node.getColumn();
				if (placed && (endIndex == null || endIndex > node.getColumn()))
					continue;

				Object from = connector.getStartCommit();
				Object to = connector.getEndCommit();
				// Commits are compared by identity.
				if (from == node.getCommit() || to != parent)
					continue;

				GraphEdge duplicate = oldConnectors.put(to, connector);
				Assertions.check(duplicate == null);
				break;
			}
		}

		return oldConnectors;
	}

	/**
	 * Called with the previous node as node and the current node as lastNode. Each parent of the
	 * previous node is checked: if it has no override, has several children and changes layout
	 * when seen from the previous node, findSlot is tried with the previous node's lane as
	 * preference. Only the last such result is kept. That result is returned when a connector
	 * already ends at the current node, unless the current node is overridden.
	 */
	@NotNull
	private BlockSplit chooseColumn(GraphNode2 node, GraphNode2 lastNode, ConnectorColumns columns) {
		// order parents
		if (rowInfo.isActive())
			reorderChildren(node, columns);

		// a parent whose adapted layout differs may need another slot
		BlockSplit previousIndex = noResult;
		for (Object parent : graph.getParents(node.getCommit())) {
			GraphNode2 parentNode = graph.find(parent);
			int layout = parentNode.getPosition().getLayout();
			int adaptedLayout = parentNode.getPosition().computeLayout(node.getCommit());

			if (parentNode.getPosition().getOverride() == null && parentNode.getPosition().getChildCount() > 1
					&& layout != adaptedLayout) {
				previousIndex = findSlot(parentNode, columns, node.getIndex());
			}
		}

		// try reusing the column of the node
		for (GraphEdge edge : columns.getColumns(false)) {
			if (edge.getEndNode() != lastNode)
				continue;

			if (lastNode.getPosition().getOverride() != null) {
				return findSlot(lastNode, columns, null);
			} else {
				return previousIndex;
			}
		}

		// No connector ends at the current node yet, so a free lane is sought between its layout
		// neighbours.
		return findSlot(lastNode, columns, null);
	}

	/**
	 * Pulls connectors that end at the previous node's first parent left to the previous node's
	 * lane. The walk stops at the first such connector that starts at srcNode itself.
	 */
	private void compactLeft(GraphNode2 srcNode, ConnectorColumns columns)
	{
		// left-most parent
		List<Object> children = graph.getParents(srcNode.getCommit());
		if (children.isEmpty())
			return;

		Object parent = children.get(0);
		for (GraphEdge edge : columns.getColumns(false)) {
			if (edge.getEndNode().getCommit() != parent)
				continue;

			if (edge.getStartNode() == srcNode)
				break;

			int childIndex = (int) Assertions.checkNotNull(columns.indexOf(edge));
			int index = srcNode.getIndex();
			if (childIndex > index)
				columns.moveConnector(edge, index, true);
		}
	}

	/**
	 * Bubble pass. It walks the parents in layout order and tracks the lane of each parent's first
	 * connector. A connector found left of the last tracked lane is moved just right of it, and
	 * the pass restarts until a full pass moves nothing. Example: lanes [B, A] with A first in
	 * layout order: A is at 1, B is at 0 < 1, so B moves to lane 2.
	 */
	private void reorderChildren(GraphNode2 node, ConnectorColumns columns)
	{
		List<Object> transfers = CollectionUtils.sortedCopy(graph.getParents(node.getCommit()),
				(left, right) -> Integer.compare(graph.find(left).getPosition().getLayout(),
						graph.find(right).getPosition().getLayout()));
		if (transfers.size() <= 1)
			return;

		// reorder connectors to follow the layout order of the parents
		boolean hadMove;
		do {
			hadMove = false;
			int lastColumn = -1;
			for (int j = 0; j < transfers.size() && !hadMove; ++j) {
				Object target = transfers.get(j);
				List<GraphEdge> columnList = columns.getColumns(true);
				for (int i = 0; i < columnList.size(); ++i) {
					GraphEdge connector = columnList.get(i);
					if (connector == null || connector.getEndCommit() != target)
						continue;

					if (i >= lastColumn) {
						lastColumn = i;
					} else {
						columns.moveConnector(connector, lastColumn + 1, true);
						hadMove = true;
					}

					break;
				}
			}
		} while (hadMove);
	}

	/**
	 * Places node's connector between lowerBound and upperBound. lowerBound is just right of the
	 * last connector whose end has a smaller layout. upperBound is the first connector whose end
	 * has a larger layout. Returns a false split when no move is needed or possible, and a true
	 * split with a lane when node has no connector. It returns a true split with null after moving
	 * node's own connector.
	 */
	@NotNull
	private BlockSplit findSlot(GraphNode2 node, ConnectorColumns columns, @Nullable Integer preferredIndex) {
		int layout = node.getPosition().getLayout();
		// A layout of Integer.MAX_VALUE is not placed.
		if (layout == Integer.MAX_VALUE)
			return noResult;

		List<GraphEdge> columnList = columns.getColumns(true);
		Object commit = node.getCommit();
		GraphEdge ownConnector = null;
		int ownIndex = -1;
		int lowerBound = -1;
		int upperBound = Integer.MAX_VALUE;
		for (int i = 0; i < columnList.size(); i++) {
			GraphEdge connector = columnList.get(i);
			if (connector == null)
				continue;

			if (connector.getEndNode() == node) {
				ownIndex = i;
				ownConnector = connector;
			} else {
				int otherLayout = connector.getEndNode().getPosition().computeLayout(commit);
				if (otherLayout < layout)
					lowerBound = i + 1;
				if (otherLayout > layout && upperBound == Integer.MAX_VALUE)
					upperBound = i;
			}
		}

		// Without an own connector, free slots are searched from upperBound down to lowerBound.
		// Example: lanes [A(1), free, B(3)] with layout 2 give bounds 1 and 2, so lane 1 is
		// returned.
		if (ownConnector == null) {
			if (upperBound == Integer.MAX_VALUE)
				return noResult;

			// look for a free column between the bounds
			for (int i = upperBound; i >= Math.max(0, lowerBound); i--) {
				if (columnList.get(i) == null)
					return new BlockSplit(true, i);
			}

			// With no free slot in range, freeFirstColumn is asked to open upperBound, and that
			// lane is returned.
			columns.freeFirstColumn(upperBound);
			return new BlockSplit(true, upperBound);
		}

		// range of free columns around the node's own connector
		int freeStart;
		// freeStart..freeEnd is the run of free slots touching the own connector, ownIndex
		// included.
		for (freeStart = ownIndex; freeStart > 0 && columnList.get(freeStart - 1) == null; freeStart--) {
		}
		int freeEnd;
		for (freeEnd = ownIndex; freeEnd < columnList.size() - 1 && columnList.get(freeEnd + 1) == null; freeEnd++) {
		}

		int targetIndex;
		if (preferredIndex != null) {
			// A preferred lane that lies in that free run needs no move.
			if (freeStart <= preferredIndex && preferredIndex <= freeEnd)
				return noResult;

			if (lowerBound <= preferredIndex && preferredIndex <= upperBound) {
				targetIndex = preferredIndex;
			} else {
				if (upperBound == Integer.MAX_VALUE)
					return noResult;

				targetIndex = upperBound;
			}
		} else {
			// Without a preference, an own connector already within the bounds stays put.
			// Otherwise it moves to upperBound, or to lowerBound when no connector has a larger
			// layout.
			if (lowerBound <= ownIndex && (ownIndex <= upperBound || upperBound == Integer.MAX_VALUE))
				return noResult;

			targetIndex = upperBound != Integer.MAX_VALUE ? upperBound : lowerBound;
		}

		columns.moveConnector(ownConnector, targetIndex, true);
		return new BlockSplit(true, null);
	}

	/**
	 * A lane forced by chooseColumn wins. Otherwise a node with at least two parents takes the
	 * free lane just right of its connector. The result goes to compactColumns, and is null when
	 * neither case applies.
	 */
	@Nullable
	private Integer pickIndex(GraphNode2 node, ConnectorColumns columns, @Nullable Integer previousIndex) {
		if (previousIndex != null)
			return previousIndex;

		if (graph.getParents(node.getCommit()).size() < 2)
			return null;

		GraphEdge connector = columns.findConnector(node);
		if (connector == null)
			return null;

		Integer connectorIndex = columns.indexOf(connector);
		if (connectorIndex == null)
			return null;

		// column right of the node's connector
		int index = connectorIndex + 1;
		if (!columns.isColumnFree(index))
			return null;

		return index;
	}

	/**
	 * For each outgoing edge whose end index is this row and whose end node has no connector yet,
	 * starts a lane connector at the slot chosen by findInsertIndex, then removes the edge from
	 * the outgoing set.
	 */
	private void resolvePending(@NotNull GraphNode2 node, @NotNull ConnectorColumns columns) {
		for (GraphEdge edge : sortNodes(node.getOutgoing())) {
			Integer endIndex = edge.getEndIndex();
			if (endIndex == null || endIndex.intValue() != node.getColumn() || columns.findConnector(edge.getEndNode()) != null)
				continue;

			columns.startConnector(edge, findInsertIndex(edge.getEndNode(), node, null, columns));
			node.getOutgoing().remove(edge);
		}
	}

	/**
	 * Applies only in preserve-until-fork mode. It keeps node's first connector in the lanes,
	 * stops the rest and returns them so moveEdges can redirect them.
	 */
	private List<GraphEdge> collectExtraEdges(GraphNode2 node, ConnectorColumns columns) {
		if (!columns.isPreserveUntilFork())
			return Collections.emptyList();

		List<GraphEdge> nodeConnectors = columns.getConnectors(node);
		if (nodeConnectors.size() <= 1)
			return Collections.emptyList();

		// keep only the first connector of the node
		List<GraphEdge> result = new ArrayList<>();
		for (int i = 1; i < nodeConnectors.size(); i++) {
			GraphEdge connector = nodeConnectors.get(i);
			columns.stopConnector(connector, false);
			result.add(connector);
		}

		return result;
	}

	/**
	 * For each parent that reused a connector, creates an edge from the previous node. The edge
	 * joins the existing connector at the previous row and arrives at that connector's lane in the
	 * current row. If the current node is not the parent, the existing connector is retargeted
	 * from the previous node to the current node and shares its lane slot. The slot is also shared
	 * when the parent is the current node but not the first parent.
	 */
	private void attachEdges(GraphNode2 lastNode, GraphNode2 currentNode, @NotNull ConnectorColumns columns,
	                         List<Object> placedParents) {
		List<GraphEdge> columnList = columns.getColumns(false);
		List<Object> parents = graph.getParents(lastNode.getCommit());
		Map<Object, GraphEdge> nodeToConnector = mapByNode(lastNode, parents, columnList);
		for (Object parent : placedParents) {
			GraphEdge existing = Assertions.checkNotNull(nodeToConnector.get(parent));
			// The lookup is redone on the updated lanes, and each placed parent must still map to
			// a lane connector.
			int slot = (int) Assertions.checkNotNull(columns.indexOf(existing));
			GraphEdge edge = createEdge(lastNode, graph.find(parent));
			edge.linkTo(lastNode.getColumn(), existing);
			edge.addMovePoint(currentNode.getColumn(), slot, ConnectorKind.ARRIVAL);
			if (currentNode.getCommit() != parent) {
				existing.retarget(lastNode, currentNode);
				edge.getLaneSlot().copyFrom(existing.getLaneSlot());
			} else if (parents.size() < 1 || parents.get(0) != parent) {
				edge.getLaneSlot().copyFrom(existing.getLaneSlot());
			}

			lastNode.getIncoming().add(edge);
			currentNode.getIncoming().add(edge);
		}
	}

	/**
	 * Redirects each connector stopped by collectExtraEdges. It departs at the previous row from
	 * its lane there, or from the previous node's lane when getColumnAt gives -1. It arrives in
	 * the current row at the lane of the connector still kept for the same end node, and is linked
	 * to that connector.
	 */
	private void moveEdges(@NotNull GraphNode2 lastNode, @NotNull GraphNode2 currentNode,
	                       @NotNull ConnectorColumns columns, @NotNull List<GraphEdge> extraEdges) {
		for (GraphEdge edge : extraEdges) {
			int startSlot = GraphEdge.getColumnAt(edge, -1);
			if (startSlot == -1) {
				Assertions.check(lastNode == edge.getStartNode());
				startSlot = lastNode.getIndex();
			}

			Assertions.check(columns.indexOf(edge) == null);
			GraphEdge otherEdge = Assertions.checkNotNull(columns.findConnector(edge.getEndNode()));
			int nodeColumn = lastNode.getColumn();
			int targetColumn = currentNode.getColumn();
			int targetSlot = (int) Assertions.checkNotNull(columns.indexOf(otherEdge));
			edge.addArrowPoint(nodeColumn, startSlot, ConnectorKind.DEPARTURE);
			edge.addMovePoint(targetColumn, targetSlot, ConnectorKind.ARRIVAL);
			edge.linkTo(nodeColumn, otherEdge);
			currentNode.getIncoming().add(edge);
		}
	}

	private void moveRightEdges(GraphNode2 lastNode, GraphNode2 currentNode, ConnectorColumns columns) {
		// hand anchored edges ending at the last node over to the current node
		int nodeColumn = lastNode.getColumn();
		for (GraphEdge edge : lastNode.getIncoming()) {
			Integer endIndex = edge.getEndIndex();
			if (endIndex == null || endIndex.intValue() != lastNode.getColumn()
					|| edge.getAnchor() == null) { continue; }
			// Only anchored edges ending at the previous row are handed over. Each departs at that
			// row and arrives at the lane of its end node's connector, which is retargeted to the
			// current node.
			int targetColumn = currentNode.getColumn();
			GraphEdge otherEdge = Assertions.checkNotNull(columns.findConnector(edge.getEndNode()));
			int sourceSlot = (int) Assertions.checkNotNull(columns.indexOf(otherEdge));

			// transfer move right connector to following node
			edge.addArrowPoint(nodeColumn, GraphEdge.getColumnAt(edge, -1), ConnectorKind.DEPARTURE);
			edge.addMovePoint(targetColumn, sourceSlot, ConnectorKind.ARRIVAL);
			otherEdge.retarget(edge.getStartNode(), currentNode);
			currentNode.getIncoming().add(edge);
		}
	}

	/**
	 * Places an arrow for each outgoing edge that ends at this row while its end node still has a
	 * lane connector. Arrows take successive free lanes from 0, skipping the node's own lane, and
	 * each edge then moves from outgoing to incoming. Example: node lane 1 with lanes [A, free,
	 * free] gives arrow lanes 2, then 3.
	 */
	private void finalizeRow(@NotNull GraphNode2 node, @NotNull ConnectorColumns columns) {
		// attach outgoing edge if necessary
		int edgeRightIndex = 0;
		for (GraphEdge edge : sortNodes(node.getOutgoing())) {
			GraphEdge otherEdge = columns.findConnector(edge.getEndNode());
			Integer endIndex = edge.getEndIndex();
			if (endIndex == null || endIndex.intValue() != node.getColumn() || otherEdge == null)
				continue;

			int nodeColumn = node.getColumn();
			edge.linkTo(nodeColumn, otherEdge);

			edgeRightIndex = findFreeIndex(columns, edgeRightIndex, node.getIndex(), null);

			edge.addArrowPoint(nodeColumn, edgeRightIndex, ConnectorKind.ARRIVAL);
			edge.addArrowEndPoint(nodeColumn, edgeRightIndex, ConnectorKind.ARRIVAL);
			edgeRightIndex++;

			// adapt connectors
			node.getIncoming().add(edge);
			node.getOutgoing().remove(edge);
		}
	}

	/**
	 * The row's end column is the furthest of the node's lane and every incoming edge's extent
	 * from this node.
	 */
	private void updateRowExtent(GraphNode2 node) {
		int extent = node.getIndex();
		for (GraphEdge ref : node.getIncoming()) {
			int until = ref.rowExtentFrom(node);
			extent = Math.max(extent, until);
		}

		node.setEndColumn(extent);
	}

	/**
	 * Rejects an edge whose source timestamp is not strictly below the target's. The source must
	 * have a timestamp; the target may lack one.
	 */
	private GraphEdge createEdge(GraphNode2 from, GraphNode2 to) {
		// check path consistency
		Long left = Assertions.checkNotNull(graph.getTimestamp(from.getCommit()));
		Long right = graph.getTimestamp(to.getCommit());
		if (right != null && left >= right)
			throw new AssertFailedException(left + "," + right);

		return new GraphEdge(from, to);
	}

	/**
	 * Returns the first slot where an end node, laid out with no reference commit, fits. That is a
	 * free slot when its layout does not exceed the last seen connector's layout, or the first
	 * connector whose layout exceeds it, or else the list size. Other connectors are measured
	 * against edgeTarget's commit, and connector itself is ignored. Example: lanes [X(1), free,
	 * Y(4)] give slot 2 for layout 2 and slot 0 for layout 0.
	 */
	private int findInsertIndex(@NotNull GraphNode2 edgeSource, @NotNull GraphNode2 edgeTarget,
	                            @Nullable GraphEdge connector, @NotNull ConnectorColumns columns) {
		int layout = edgeSource.getPosition().computeLayout(null);
		// check that layout is inserted in correct order
		int currentLayout = 0;
		List<GraphEdge> columnList = columns.getColumns(true);
		for (int i = 0; i < columnList.size(); ++i) {
			GraphEdge target = columnList.get(i);
			if (target == null) {
				if (layout <= currentLayout)
					return i;
			} else if (target != connector) {
				// determine layout for layouted nodes
				currentLayout = target.getEndNode().getPosition().computeLayout(edgeTarget.getCommit());
				if (currentLayout > layout) {
					return i;
				}
			}
		}

		return columnList.size();
	}

	private List<GraphEdge> sortNodes(Set<GraphEdge> set) {
		return CollectionUtils.sortedCopy(set, nodeOrder);
	}

	/**
	 * Writes the confirmed rows to instanceId.counter.tag.size.txt in the debug directory, but
	 * only while at most 250 rows are confirmed. Write failures are logged, not thrown.
	 */
	private void dumpDebug(String tag, SortedGraphItems copy) {
		debugCounter++;
		if (debugDir == null)
			return;

		if (copy.getConfirmed().size() > 250)
			return;

		File output = new File(debugDir, String.valueOf(instanceId) + "."
				+ String.valueOf(debugCounter) + "." + tag + "." + copy.getConfirmed().size() + ".txt");
		try (PrintWriter printer = new PrintWriter(new FileWriter(output))) {
			GraphDumper.write(GraphDumper.describe(copy.getConfirmed(), graph, Object::toString, true), printer, true);
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Commits of all items; placeNewEdges uses this set to tell parents inside the sorted graph
	 * from those outside it.
	 */
	private static Set<Object> nodesOf(List<GraphNodeHolder> entries) {
		Set<Object> result = new HashSet<>();
		for (GraphNodeHolder entry : entries) {
			result.add(entry.getNode().getCommit());
		}

		return result;
	}

	/**
	 * Every lane connector ending at node must give the same lane at its start node's index, and
	 * that lane is used. With no such connector, the first free lane at or above the lower bound
	 * is used; layout passes the node's maximum lane hint as that bound.
	 */
	private static int computeColumn(GraphNode2 node, ConnectorColumns columns, @Nullable Integer previousColumn) {
		Integer column = null;
		for (GraphEdge edge : columns.getColumns(false)) {
			if (edge.getEndNode() != node)
				continue;

			int newColumn = GraphEdge.getColumnAt(edge, edge.getStartNode().getIndex());
			if (column == null)
				column = newColumn;
			else
				Assertions.check(column == newColumn);
		}

		if (column != null)
			return column;

		return findFreeIndex(columns, 0, null, previousColumn);
	}

	/**
	 * Scans from startIndex for the first free slot that is neither excludeIndex nor below
	 * lowerBound, falling back to the list size. The scan never stops on excludeIndex, so the
	 * final bump applies only when the scan ends exactly on it past the last slot: size 2 with
	 * exclude 2 gives 3.
	 */
	private static int findFreeIndex(ConnectorColumns columns, int startIndex, @Nullable Integer excludeIndex, @Nullable Integer lowerBound) {
		List<GraphEdge> columnList = columns.getColumns(true);
		int format = startIndex;
		int length = columnList.size();
		while (format < length) {
			if ((excludeIndex == null || format != excludeIndex) && columnList.get(format) == null && (lowerBound == null || format >= lowerBound))
				break;

			format++;
		}

		if (excludeIndex != null && format == excludeIndex)
			format++;

		return format;
	}
}
