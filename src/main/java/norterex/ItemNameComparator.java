/*
 * Orders RepoProvider values by repository directory name using Comparisons.comparator; the raw
 * compare casts, so other types raise ClassCastException.
 */
package norterex;

import java.util.Comparator;

final class ItemNameComparator implements Comparator
{
	public int compareItemNames( final RepoProvider a, final RepoProvider b )
	{
		return Comparisons.comparator.compare( a.getRepoDirectory().getName(), b.getRepoDirectory().getName() );
	}

	@Override
	public int compare( final Object a, final Object b )
	{
		return compareItemNames( (RepoProvider)a, (RepoProvider)b );
	}
}
