/*
 * Keeps ChainItems in attach order and answers neighbour queries for them. attach appends an item,
 * rejects duplicates through a set, and drops the cached position map. previousOf and nextOf
 * rebuild that map on first use, so a lookup pays for a full rebuild only once after each change.
 * clear detaches every item before emptying the list, and from then on their neighbour calls
 * return null.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChainList implements Iterable
{
	private final List items;
	private final Set itemSet;
	/**
	 * Cache from item to position; null means stale, and the next lookup rebuilds it.
	 */
	private Map indexMap;

	public ChainList()
	{
		items = new ArrayList();
		itemSet = new HashSet();
	}

	@Nullable
	public final ChainItem previousOf( @NotNull ChainItem comment )
	{
		int index = indexOf( comment );
		Assertions.check( index >= 0 );
		return index == 0 ? null : (ChainItem)items.get( index - 1 );
	}

	@Nullable
	public final ChainItem nextOf( @NotNull ChainItem comment )
	{
		int index = indexOf( comment );
		Assertions.check( index >= 0 );
		return index == items.size() - 1 ? null : (ChainItem)items.get( index + 1 );
	}

	public final void clear()
	{
		for ( Iterator iter = items.iterator(); iter.hasNext(); )
		{
			((ChainItem)iter.next()).detach();
		}
		items.clear();
		itemSet.clear();
		indexMap = null;
	}

	@Override
	@NotNull
	public final Iterator iterator()
	{
		return new SnapshotIterator( items );
	}

	@NotNull
	public final Iterator reverseIterator()
	{
		// Starts past the last element so the reverse iterator walks from the end to the front.
		ListIterator iter = items.listIterator( items.size() );
		return new ReverseIterator( this, iter );
	}

	final void attach( ChainItem comment )
	{
		Assertions.check( !itemSet.contains( comment ) );
		indexMap = null;
		items.add( comment );
		itemSet.add( comment );
	}

	private int indexOf( @NotNull ChainItem comment )
	{
		if ( indexMap == null )
		{
			rebuildIndex();
		}
		Integer index = (Integer)indexMap.get( comment );
		// An item that is not in this list has no entry and fails this check.
		Assertions.checkNotNull( index );
		return index.intValue();
	}

	private void rebuildIndex()
	{
		indexMap = new HashMap( items.size() );
		for ( int i = 0; i < items.size(); ++i )
		{
			indexMap.put( items.get( i ), new Integer( i ) );
		}
	}
}
