/*
 * Orders branch entries by their name strings using a nullable-aware comparison; the untyped
 * compare casts both arguments to BranchInfo and delegates to compareEntries.
 */
package norterex;

import java.util.Comparator;

class EntryComparator implements Comparator {
    final StatusSnapshot owner;

    EntryComparator(StatusSnapshot statussnapshot) {
        owner = statussnapshot;
    }

    public int compareEntries(BranchInfo entry1, BranchInfo entry2) {
        return Comparisons.compareNullable(entry1.getName().getName(), entry2.getName().getName());
    }

    public int compare(Object obj1, Object obj2) {
        return compareEntries((BranchInfo)obj1, (BranchInfo)obj2);
    }
}
