package norterex;

import java.util.Comparator;

/**
 * Orders nodes by their resource; the root's null resource is passed through unchanged.
 */
final class ResourceComparator implements Comparator
{
	public int compareResources( final TreeNode4 a, final TreeNode4 b )
	{
		return NodeComparator.INSTANCE.compare( a.resource, b.resource );
	}

	@Override
	public int compare( final Object a, final Object b )
	{
		return compareResources( (TreeNode4)a, (TreeNode4)b );
	}
}
