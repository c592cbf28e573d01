/*
 * Orders tree nodes by the strings NodeNameConverter yields, compared with Comparisons.comparator;
 * RepositoryTreeNode uses it to keep file children sorted so findChild can binary-search them.
 */
package norterex;

import java.util.Comparator;

final class TreeNodeNameComparator implements Comparator
{
	public int compareNames( final RepositoryTreeNode a, final RepositoryTreeNode b )
	{
		final String aName = (String)RepositoryTreeNode.nameConverter.convert( a );
		final String bName = (String)RepositoryTreeNode.nameConverter.convert( b );
		return Comparisons.comparator.compare( aName, bName );
	}

	@Override
	public int compare( final Object a, final Object b )
	{
		return compareNames( (RepositoryTreeNode)a, (RepositoryTreeNode)b );
	}
}
