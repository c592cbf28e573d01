package norterex;

import java.util.Comparator;

/**
 * Must order like HashedObjectId.compareTo, because the cache TreeMap uses natural order while sort checks
 * and binary search use this comparator.
 */
final class ObjectIdComparator implements Comparator {
    public int compareIds(HashedObjectId o1, HashedObjectId o2) {
        return o1.compareTo(o2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareIds((HashedObjectId) o1, (HashedObjectId) o2);
    }
}
