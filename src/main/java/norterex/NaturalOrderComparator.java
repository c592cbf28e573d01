/*
 * Compares objects by their own compareTo, with nulls sorted after non-null values; a
 * non-Comparable argument fails the cast.
 */
package norterex;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {

    public int compareItems(Comparable o1, Comparable o2) {
        return Comparisons.compareNullable(o1, o2);
    }

    public int compare(Object o1, Object o2) {
        return this.compareItems((Comparable) o1, (Comparable) o2);
    }
}
