/*
 * Adapts a ListIterator into a backward Iterator: hasNext and next map to hasPrevious and
 * previous, so it must be created positioned at the list's end, and remove is unsupported.
 */
package norterex;

import java.util.Iterator;
import java.util.ListIterator;

class ReverseIterator implements Iterator
{
	final ChainList owner;
	final ListIterator listIter;

	ReverseIterator( ChainList owner, ListIterator iter )
	{
		this.owner = owner;
		this.listIter = iter;
	}

	public boolean hasNext()
	{
		return listIter.hasPrevious();
	}

	public ChainItem previousItem()
	{
		return (ChainItem)listIter.previous();
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next()
	{
		return previousItem();
	}
}
