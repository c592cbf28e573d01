/*
 * Gives each graph edge a lane number, row by row, so edges drawn beside each other at a row get
 * different lanes. All slots are cleared first. Then each row takes its edges in EdgeComparator
 * order and skips those that are fixed or already span the row's column. It hands lanes to the
 * rest, and the edge toward a node's first parent keeps the lane of an edge ending at that node.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LaneAssigner {
	private final ItemLookup laneModel;
	private final Comparator comparator;

	public LaneAssigner(ItemLookup lookup) {
		this.laneModel = lookup;
		this.comparator = new EdgeComparator(lookup);
	}

	/**
	 * Slots are cleared for every row before any row assigns. Rows are then handled in list order,
	 * so the lane that an edge gets at its start row is already set when a later row requires it.
	 */
	public void assignLanes(List list) {
		Iterator iterator = list.iterator();

		while(iterator.hasNext()) {
			GraphNodeHolder holder = (GraphNodeHolder)iterator.next();
			Iterator connectors = holder.getNode().getIncoming().iterator();

			while(connectors.hasNext()) {
				GraphEdge connector = (GraphEdge)connectors.next();
				connector.getLaneSlot().set((Object)null);
			}
		}

		iterator = list.iterator();

		while(iterator.hasNext()) {
			GraphNodeHolder holder = (GraphNodeHolder)iterator.next();
			this.assignLanesForRow(holder.getNode());
		}

	}

	private void assignLanesForRow(@NotNull GraphNode2 node) {
		List open = new ArrayList();
		Iterator iterator = this.sortEdges(node.getIncoming()).iterator();

		while(iterator.hasNext()) {
			GraphEdge connector = (GraphEdge)iterator.next();
			// These edges are neither reassigned nor counted below; each must already carry a
			// lane.
			if (connector.getAnchor() != null && connector.getLaneSlot().isFixed()) {
				Assertions.check(connector.getLaneSlot().get() != null);
			} else {
				Integer start = connector.getStartIndex();
				Integer end = connector.getEndIndex();
				if (start != null && start <= node.getColumn() && (end == null || end >= node.getColumn())) {
					Assertions.check(connector.getLaneSlot().get() != null);
				} else {
					open.add(connector);
				}
			}
		}

		// Lanes of open edges that go on past this node are reserved. Lanes of edges ending here
		// stay free, so a leaving edge can reuse them.
		HashSet usedLanes = new HashSet();
		iterator = open.iterator();

		while(iterator.hasNext()) {
			GraphEdge connector = (GraphEdge)iterator.next();
			if (connector.getEndNode() != node) {
				Integer lane = (Integer)connector.getLaneSlot().get();
				if (lane != null) {
					usedLanes.add(lane);
				}
			}
		}

		iterator = open.iterator();

		while(iterator.hasNext()) {
			GraphEdge connector = (GraphEdge)iterator.next();
			Integer assigned;
			if (connector.getStartNode() == node) {
				if (this.isPreferredChild(node, connector.getEndNode())) {
					// The first-parent edge continues the lane of the first edge ending here. That
					// lane was not reserved yet, hence the explicit add below.
					assigned = this.findParentLane(node, open);
					if (assigned == null) {
						assigned = this.firstFreeLane(usedLanes);
					}

					connector.getLaneSlot().set(assigned);
					usedLanes.add(assigned);
				} else {
					assigned = this.firstFreeLane(usedLanes);
					connector.getLaneSlot().set(assigned);
				}
			} else {
				// An open edge that does not start at this node must have got its lane at an
				// earlier row.
				Assertions.checkNotNull(connector.getLaneSlot().get());
			}
		}

		iterator = open.iterator();

		while(iterator.hasNext()) {
			GraphEdge connector = (GraphEdge)iterator.next();
			Assertions.checkNotNull(connector.getLaneSlot().get());
		}

	}

	/**
	 * Returns the smallest non-negative lane missing from the set and reserves it. For example,
	 * {0, 2} yields 1 and the set becomes {0, 1, 2}.
	 */
	private int firstFreeLane(Set usedLanes) {
		for(int lane = 0; lane < Integer.MAX_VALUE; ++lane) {
			if (!usedLanes.contains(lane)) {
				usedLanes.add(lane);
				return lane;
			}
		}

		throw new RegistrationException();
	}

	@Nullable
	private Integer findParentLane(@NotNull GraphNode2 node, @NotNull List list) {
		HashSet candidates = new HashSet();
		Iterator iterator = list.iterator();

		while(iterator.hasNext()) {
			GraphEdge connector = (GraphEdge)iterator.next();
			if (connector.getLaneSlot().get() != null && connector.getEndNode() == node) {
				candidates.add(connector);
			}
		}

		if (candidates.isEmpty()) {
			return null;
		} else {
			GraphEdge first = (GraphEdge)this.sortEdges(candidates).get(0);
			return (Integer)first.getLaneSlot().get();
		}
	}

	private boolean isPreferredChild(@NotNull GraphNode2 node, @NotNull GraphNode2 other) {
		// True only when other's commit is, by identity, the first entry of node's parents; a node
		// with no parents never matches.
		List parents = this.laneModel.getParents(node.getCommit());
		if (parents.isEmpty()) {
			return false;
		} else {
			return other.getCommit() == parents.get(0);
		}
	}

	/**
	 * Sorting gives lanes out in comparator order rather than in set iteration order.
	 */
	private List sortEdges(Set set) {
		return CollectionUtils.sortedCopy(set, this.comparator);
	}
}
