/*
 * Orders HgExtension values by name, with Comparisons.compareNullable handling null names; compare
 * casts both arguments.
 */
package norterex;

import java.util.Comparator;

final class ExtensionComparator implements Comparator {
    public int compareByName(HgExtension ext1, HgExtension ext2) {
        return Comparisons.compareNullable((Comparable) ext1.getName(), (Comparable) ext2.getName());
    }

    @Override
    public int compare(Object a, Object b) {
        return this.compareByName((HgExtension) a, (HgExtension) b);
    }
}
