package norterex;

import java.util.Comparator;

/**
 * Orders nodes by that converted name, the same key findChild searches by.
 */
final class TreeNodeNameComparator implements Comparator
{
	public int compareNames( final TreeNode4 a, final TreeNode4 b )
	{
		final String aName = (String)TreeNode4.nameConverter.convert( a );
		final String bName = (String)TreeNode4.nameConverter.convert( b );
		return Comparisons.comparator.compare( aName, bName );
	}

	@Override
	public int compare( final Object a, final Object b )
	{
		return compareNames( (TreeNode4)a, (TreeNode4)b );
	}
}
