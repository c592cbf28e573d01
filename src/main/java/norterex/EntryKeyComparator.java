package norterex;

import java.util.Comparator;
import java.util.Map.Entry;

/**
 * Orders map entries by key, placing a nested key after a key that contains it and otherwise using
 * string order.
 */
class EntryKeyComparator
		implements Comparator
{
	final DirectoryDeltaEditor owner;

	EntryKeyComparator(DirectoryDeltaEditor directorydeltaeditor)
	{
		owner = directorydeltaeditor;
	}

	public int compareEntries(Entry first, Entry second)
	{
		String firstKey = (String)first.getKey();
		String secondKey = (String)second.getKey();
		if(PathUtils3.isAncestor(firstKey, secondKey, true))
			return 1;
		// This is the reverse of the test above; keys not ordered by either fall back to
		// string order.
		if(PathUtils3.isAncestor(secondKey, firstKey, true))
			return -1;
		else
			return firstKey.compareTo(secondKey);
	}

	@Override
	public int compare(Object first, Object second)
	{
		return compareEntries((Entry)first, (Entry)second);
	}
}
