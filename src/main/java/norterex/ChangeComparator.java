/*
 * Orders ChangeEntry objects by the key of their ChangeId, through one shared instance, since the
 * constructor is private.
 */
package norterex;

import java.util.Comparator;

public class ChangeComparator implements Comparator {
    public static final ChangeComparator INSTANCE = new ChangeComparator();

    private ChangeComparator() {
    }

    public int compareByKey(ChangeEntry first, ChangeEntry second) {
        return Comparisons.compareNullable(first.getChangeId().getKey(), second.getChangeId().getKey());
    }

    @Override
    public int compare(Object first, Object second) {
        // Raw Comparator: both arguments are cast, so anything that is not a ChangeEntry fails
        // with ClassCastException.
        return compareByKey((ChangeEntry)first, (ChangeEntry)second);
    }
}
