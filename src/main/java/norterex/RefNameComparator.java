/*
 * Provides a single shared comparator that orders RefListItem values by name through
 * Comparisons.compareNullable. compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package norterex;

import java.util.Comparator;

public class RefNameComparator implements Comparator {

    public static final RefNameComparator INSTANCE = new RefNameComparator();

    private RefNameComparator() {
    }

    public int compareNames(RefListItem o1, RefListItem o2) {
        return Comparisons.compareNullable(o1.getName(), o2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((RefListItem)o1, (RefListItem)o2);
    }
}
