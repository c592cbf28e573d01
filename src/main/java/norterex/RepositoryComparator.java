package norterex;

import java.util.Comparator;

/**
 * Orders repositories by key. Equal keys compare as equal.
 */
class RepositoryComparator implements Comparator
{

    final RepositoryGroupedTask task;

    RepositoryComparator(RepositoryGroupedTask task)
    {
        this.task = task;
    }

    public int compareRepositories(Repository4 first, Repository4 second)
    {
        return first.getDirectory().compareTo(second.getDirectory());
    }

    @Override
    public int compare(Object obj1, Object obj2)
    {
        return compareRepositories((Repository4) obj1, (Repository4) obj2);
    }

}
