/*
 * Stores comments in nested hash maps, creating missing levels only in addItem; lookups pass
 * create=false, so reading never adds entries. Each insertion re-sorts its list, and getItems
 * filters a list by diff side and expands every kept comment into its reply tree through flatten.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two-level index: key, then path, then a list of comments kept sorted by CommentLineComparator.
 * Not synchronized.
 */
public class PullRequestIndex
{
	private final Map entries;

	public PullRequestIndex()
	{
		this.entries = new HashMap();
	}

	public Set getKeys()
	{
		return Collections.unmodifiableSet(entries.keySet());
	}

	/**
	 * Unlike getKeys, returns the inner map's own key set rather than a read-only view; an unknown
	 * key gives an empty set.
	 */
	public Set getSubKeys(final TextSource2 key)
	{
		    final Map mappedEntries = this.findMap(key, false);
		    if(mappedEntries == null)
		    {
		        return Collections.emptySet();
		    }
		    return mappedEntries.keySet();
	}

	public void addItem(final TextSource2 key, final UnixPath item, final ProviderBackedComment content)
	{
		final List itemList = (List)Assertions.checkNotNull((Object)this.findList(key, item, true));
		itemList.add(content);
		// Re-sorting after every add keeps the list ordered; List.sort is stable, so comments that
		// compare equal stay in insertion order.
		itemList.sort(new CommentLineComparator(this));
	}

	@NotNull
	public List getItems(final TextSource2 key, final UnixPath item, final DiffSide side)
	{
		final List itemList = this.findList(key, item, false);
		if(itemList == null)
		{
		    return Collections.emptyList();
		}
		final List result = new ArrayList();
		for(final ProviderBackedComment entry : (List<ProviderBackedComment>)itemList)
		{
			// LEFT keeps only highlighted comments, RIGHT only non-highlighted ones, and any other
			// side keeps all.
			if(((side != DiffSide.LEFT) || entry.isHighlighted()) && ((side != DiffSide.RIGHT) || !entry.isHighlighted()))
			{
			    result.addAll(AbstractPullRequestModel.flatten(entry));
			}
		}
		return result;
	}

	@Nullable
	private Map findMap(final TextSource2 key, final boolean create)
	{
		Map val = (Map)this.entries.get(key);
		if(val == null)
		{
			if(!create)
			{
				return null;
			}
			val = new HashMap();
			this.entries.put(key, val);
		}
		return val;
	}

	@Nullable
	private List findList(final TextSource2 key, final UnixPath item, final boolean create)
	{
		final Map mappedEntries = this.findMap(key, create);
		if(mappedEntries == null)
		{
			return null;
		}
		List itemList = (List)mappedEntries.get(item);
		if(itemList == null)
		{
			if(!create)
			{
				return null;
			}
			itemList = new ArrayList();
			mappedEntries.put(item, itemList);
		}
		return itemList;
	}
}
