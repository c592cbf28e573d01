/*
 * Orders group items: for two remote entries, whether each is named origin decides first; after
 * that the count decides, then natural name order.
 */
package norterex;

import java.util.Comparator;

class BranchComparator implements Comparator {
    final BranchTreeBuilder options;

    BranchComparator(BranchTreeBuilder options) {
        this.options = options;
    }

    public int compareItems(GroupItem o1, GroupItem o2) {
        int result;
        if (o1 instanceof RemoteEntry && o2 instanceof RemoteEntry) {
            result = Comparisons.compareBooleans("origin".equals(o1.name()), "origin".equals(o2.name()));
            if (result != 0) {
                return result;
            }
        }

        result = Comparisons.compareInts(o1.count(), o2.count());
        return result != 0?result:Comparisons.compareNaturally(o1.name(), o2.name());
    }

    /**
     * Raw Comparator, so any argument that is not a GroupItem fails the cast with a
     * ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        return this.compareItems((GroupItem)o1, (GroupItem)o2);
    }
}
