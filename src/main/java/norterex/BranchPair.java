/*
 * Key for one directed parent-to-child edge of the commit graph, used as a set element for
 * highlighted edges.
 */
package norterex;

public class BranchPair {
	private final CommitGraphNode first;
	private final CommitGraphNode second;

	public BranchPair(CommitGraphNode parent, CommitGraphNode child) {
		this.first = parent;
		this.second = child;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != BranchPair.class) {
			return false;
		}
		BranchPair pair = (BranchPair) obj;
		// Identity comparison, so a pair matches only when it holds the very same node objects
		// that AncestorColorizer stored and paintRow rebuilds.
		return pair.first == this.first && pair.second == this.second;
	}

	@Override
	public int hashCode() {
		// XOR gives a pair and its reverse the same hash, yet equals keeps them apart because
		// order matters.
		return this.first.hashCode() ^ this.second.hashCode();
	}
}
