package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Computes a single highlight set of ref rows and their child edges, keeping only rows that no
 * target commit reaches. The method first adds every ref row's node and its edges to the node's
 * children. It then removes a row's node and edges when its commit is null or when
 * CommitReachability reports it reachable from any target. A null node cache leaves highlights and
 * edges unchanged.
 */
public final class RefEdgeCollector extends GraphColorizer {
	private final NodeCacheProvider obtainCache;

	public RefEdgeCollector(NodeCacheProvider obtainCache) {
		super(true);
		this.obtainCache = obtainCache;
	}

	@Override
	protected void computeHighlights(List targetNodes, Set edges, List highlights, List refNodes) {
		GraphLogModel cache = obtainCache.getNodeCache();
		if (cache == null) {
			return;
		}

		HashSet nodes = new HashSet();
		// The set is added to highlights before it is filled, so the additions and removals below
		// show up in the stored entry.
		highlights.add(nodes);

		for (LogCommitRow commitRow : (List<LogCommitRow>)refNodes) {
			CommitGraphNode node = commitRow.getIndex();
			nodes.add(node);
			for (CommitGraphNode child : (List<CommitGraphNode>)node.getChildren()) {
				edges.add(new BranchPair(node, child));
			}
		}

		// Reachability is built over the cache's log snapshot from the target nodes.
		CommitReachability reachability = CommitReachability.create(new HashSet(targetNodes), cache.getLogSnapshot(), false);

		for (LogCommitRow commitRow : (List<LogCommitRow>)refNodes) {
			for (TextSource2 targetNode : (List<TextSource2>)targetNodes) {
				TextSource2 commit = commitRow.getCommit();
				// A null commit is removed only inside this loop, so with an empty target list no
				// row is removed and every ref row stays highlighted.
				if (commit == null || reachability.isReachable(targetNode, commit)) {
					CommitGraphNode node = commitRow.getIndex();
					nodes.remove(node);
					for (CommitGraphNode child : (List<CommitGraphNode>)node.getChildren()) {
						edges.remove(new BranchPair(node, child));
					}
				}
			}
		}
	}
}
