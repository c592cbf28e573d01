/*
 * Orders RepositoryRoot objects by comparing their directories, which fixes the order in which
 * RepositoryGroupedTask.execute visits repositories; other element types throw ClassCastException.
 */
package norterex;

import java.util.Comparator;

class RepositoryComparator implements Comparator
{

    final RepositoryGroupedTask task;

    RepositoryComparator(RepositoryGroupedTask task)
    {
        this.task = task;
    }

    public int compareRepositories(RepositoryRoot first, RepositoryRoot second)
    {
        return first.getDirectory().compareTo(second.getDirectory());
    }

    @Override
    public int compare(Object obj1, Object obj2)
    {
        return compareRepositories((RepositoryRoot) obj1, (RepositoryRoot) obj2);
    }

}
