/*
 * Adapts CommitRow objects to the untyped ItemLookup interface that SegmentLayout uses. Each
 * Object-typed method casts its argument to CommitRow and forwards it to a typed helper. A row's
 * parents come from its single parent link, and its sort key is its list position.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommitNodeAdapter implements ItemLookup {
	final MoveCommitTreeModel owner;

	CommitNodeAdapter(MoveCommitTreeModel guardedRef) {
		this.owner = guardedRef;
	}

	@NotNull
	public GraphNode2 getNode(CommitRow node) {
		return node.getIndex();
	}

	public List getParents(CommitRow changes) {
		CommitRow parent = changes.getParent();
		// The last row has no parent link, so it gets an empty list; every other row gets exactly
		// one parent.
		return parent != null ? Collections.singletonList(parent) : Collections.emptyList();
	}

	public Long getSortKey(CommitRow changes) {
		return changes.getPosition();
	}

	@Override
	public Long getTimestamp(Object node) {
		// The value reported as the timestamp is the row's list position, not the commit date.
		return this.getSortKey((CommitRow) node);
	}

	@Override
	public List getParents(Object node) {
		return this.getParents((CommitRow) node);
	}

	@Override
	@NotNull
	public GraphNode2 find(Object node) {
		return getNode((CommitRow) node);
	}
}
