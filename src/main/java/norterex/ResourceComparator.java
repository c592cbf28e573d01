/*
 * Orders tree nodes by their resource through NodeComparator.INSTANCE, which keeps the resource
 * children of RepositoryTreeNode sorted.
 */
package norterex;

import java.util.Comparator;

final class ResourceComparator implements Comparator
{
	public int compareResources( final RepositoryTreeNode a, final RepositoryTreeNode b )
	{
		return NodeComparator.INSTANCE.compare( a.resource, b.resource );
	}

	@Override
	public int compare( final Object a, final Object b )
	{
		return compareResources( (RepositoryTreeNode)a, (RepositoryTreeNode)b );
	}
}
