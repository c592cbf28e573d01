/*
 * Wraps a LogRefs so the lookup result for a branch node also carries the given anchor commit.
 * Readiness is delegated to the wrapped selector.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

class AnchoredRefSelector extends Lookup
{
	final LogRefs refSelector;
	final TextSource2 anchorCommit;

	AnchoredRefSelector(LogRefs refSelector, TextSource2 anchorCommit) {
		this.refSelector = refSelector;
		this.anchorCommit = anchorCommit;
	}

	public RootAnchorPair select(BranchNode branchNode)
	{
		RootAnchorPair result = refSelector.computeFor(branchNode);
		// With no anchor commit, the wrapped result is returned as is; otherwise the nodes become
		// the union of its nodes and the anchor, and the anchors stay unchanged.
		if (anchorCommit != null) {
			result = new RootAnchorPair(CollectionUtils.union(new Collection[]{result.getNodes(), Collections.singleton(anchorCommit)}), result.getAnchors());
		}
		return result;
	}

	@Override
	public boolean isReady()
	{
		return refSelector.includesCommits();
	}

	@Override
	public RootAnchorPair resolve(Object branchNode)
	{
		return select((BranchNode) branchNode);
	}
}
