/*
 * Supplies the NodeIndexer weights and comparisons for CommitRow. Both return 0, so every row
 * weighs the same and any two rows compare as equal.
 */
package norterex;

class CommitRankComparator implements NodeIndexer {
	final MoveCommitTreeModel owner;

	CommitRankComparator(MoveCommitTreeModel guardedRef) {
		this.owner = guardedRef;
	}

	public int getWeight(CommitRow changes) {
		return 0;
	}

	public int compareNodes(CommitRow a, CommitRow b) {
		return 0;
	}

	@Override
	public int indexOf(Object a, Object b) {
		// A non-CommitRow argument fails the cast with ClassCastException.
		return this.compareNodes((CommitRow) a, (CommitRow) b);
	}

	@Override
	public int indexOf(Object node) {
		return getWeight((CommitRow) node);
	}
}
