/*
 * Highlights graph edges by reachability from the selected commits. For each selected commit and
 * each row that the reachability query links to it, every edge to a child row that is also linked
 * goes into the shared highlighted set, and the child node joins that selection's group.
 * GraphColorizer supplies the four collections and reads them back when painting. With
 * super(false), a connector is drawn highlighted if any of its listed edges matches.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AncestorColorizer extends GraphColorizer {
	private final NodeCacheProvider source;

	public AncestorColorizer(NodeCacheProvider source) {
		super(false);
		this.source = source;
	}

	@Override
	protected void computeHighlights(List commitList, Set nodes, List selectedNodes, List commits) {
		GraphLogModel handler = this.source.getNodeCache();
		// Without a node cache nothing is computed, so the groups list stays empty and no edge is
		// highlighted.
		if (handler == null) return;

		Iterator iterator = commitList.iterator();
		while (iterator.hasNext()) {
			TextSource2 hash = (TextSource2) iterator.next();
			// One group per selected commit, in the same order, so group i below belongs to
			// commitList.get(i).
			selectedNodes.add(new HashSet());
		}

		CommitReachability res = CommitReachability.create(new HashSet(commitList), handler.getLogSnapshot(), true);

		iterator = commits.iterator();
		while (iterator.hasNext()) {
			LogCommitRow info = (LogCommitRow) iterator.next();
			int n = commitList.size();

			for (int i = 0; i < n; i++) {
				TextSource2 startHash = (TextSource2) commitList.get(i);
				TextSource2 hash = info.getCommit();
				// A row without a hash counts as a match, but each of its child edges must still
				// pass the check below.
				if (hash == null || res.isReachable(startHash, hash)) {
					Set set = (Set) selectedNodes.get(i);
					List nodeList = info.getIndex().getChildren();

					for (Iterator childIterator = nodeList.iterator(); childIterator.hasNext(); ) {
						CommitGraphNode childNode = (CommitGraphNode) childIterator.next();
						TextSource2 childHash = ((LogCommitRow) childNode.getCommit()).getCommit();
						if (childHash == null || !res.isReachable(startHash, childHash)) continue;

						nodes.add(new BranchPair(info.getIndex(), childNode));
						set.add(childNode);
					}
				}
			}
		}
	}
}
