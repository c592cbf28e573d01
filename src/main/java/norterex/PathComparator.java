package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator comparing UnixPaths depending the order type.
 */
public final class PathComparator implements Comparator {

    /**
     * Orders so a directory comes before its children and their siblings: "/a" before "/a/b"
     * before "/a-b".
     */
    public static final PathComparator PARENT_FIRST = new PathComparator(true);
    public static final PathComparator NAME_ORDER = new PathComparator(false);

    public static List sortParentFirst(final Collection paths) {
        return CollectionUtils.sortedCopy(paths, PARENT_FIRST);
    }

    public static List sortByName(final Collection paths) {
        return CollectionUtils.sortedCopy(paths, NAME_ORDER);
    }

    private final boolean parentFirst;

    private PathComparator(final boolean parentFirst) {
        this.parentFirst = parentFirst;
    }

    /**
     * Compares two paths depending on the order. param path1 the first path to use for comparing param path2 the
     * second path to use for comparing return a negative value, zero or a positive value
     */
    public int compareKeys(final UnixPath path1, final UnixPath path2) {
        // Null-tolerant comparison of either the sort key or the raw path string.
        return Comparisons.compareNullable(parentFirst ? (Comparable) sortKey(path1) : (Comparable) path1.getPath(),
                parentFirst ? (Comparable) sortKey(path2) : (Comparable) path2.getPath());
    }

    /**
     * Returns a sort key for a path: a trailing slash is added and all slashes are replaced with spaces, so that
     * parent directories are listed before their children.
     */
    private static String sortKey(final UnixPath path) {
        // Space sorts below every other printable character, so "/a/b" becomes " a b " and sorts
        // before " a-b ", while raw strings would put "/a-b" first since '-' is below '/'.
        final String sortKey = path.getPath() + "/";
        return sortKey.replace('/', ' ');
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareKeys((UnixPath) o1, (UnixPath) o2);
    }
}
