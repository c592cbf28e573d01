/*
 * Resolves a branch node through the wrapped LogRefs. When an extra item is set, it adds that item
 * to the resolved nodes and leaves the anchors unchanged.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

class ExtraItemsSource extends Lookup
{
	final LogRefs source;
	final TextSource2 extraItem;
	final LogView2 owner;

	ExtraItemsSource(LogView2 owner, LogRefs source, TextSource2 extraItem)
	{
		this.owner = owner;
		this.source = source;
		this.extraItem = extraItem;
	}

	public RootAnchorPair resolve(BranchNode node)
	{
		RootAnchorPair roots = this.source.computeFor(node);
		if(this.extraItem != null)
		{
			roots = new RootAnchorPair(CollectionUtils.union(new Collection[]{roots.getNodes(), Collections.singleton(this.extraItem)}), roots.getAnchors());
		}

		return roots;
	}

	@Override
	public boolean isReady()
	{
		// Readiness follows the wrapped source's includesCommits flag.
		return this.source.includesCommits();
	}

	@Override
	public RootAnchorPair resolve(Object node)
	{
		return this.resolve((BranchNode) node);
	}
}
