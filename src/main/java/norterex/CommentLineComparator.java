/*
 * Orders comments by line index, breaking ties with their owners' show-all flags; compare casts
 * both arguments to ProviderBackedComment, so any other type throws ClassCastException.
 */
package norterex;

import java.util.Comparator;

class CommentLineComparator implements Comparator
{
	final PullRequestIndex owner;

	CommentLineComparator(PullRequestIndex owner)
	{
		this.owner = owner;
	}

	@Override
	public int compare(Object left, Object right)
	{
		return compareItems((ProviderBackedComment)left, (ProviderBackedComment)right);
	}

	public int compareItems(ProviderBackedComment item, ProviderBackedComment other)
	{
		int deltaStart = Comparisons.compareNullable(item.getLineIndex(), other.getLineIndex());
		if (deltaStart != 0)
			return deltaStart;
		return Comparisons.compareBooleans(item.getOwner().isShowAll(), other.getOwner().isShowAll());
	}
}
