/*
 * Orders objects by a string key that subclasses extract. Identical references, including two null
 * keys, compare equal. Comparisons.compareNulls settles a null on one side, and compareNaturally
 * orders the rest.
 */
package norterex;

import java.util.Comparator;

public abstract class NaturalKeyComparator implements Comparator {
    protected abstract String keyOf(Object object);

    protected NaturalKeyComparator() {
    }

    public int compare(Object o1, Object o2) {
        String key1 = this.keyOf(o1);
        String key2 = this.keyOf(o2);
        if (key1 == key2) {
            return 0;
        } else {
            int nullComparison = Comparisons.compareNulls(key1, key2);
            return nullComparison != 0 ? nullComparison : this.compareKeys(key1, key2);
        }
    }

    private int compareKeys(String key1, String key2) {
        return Comparisons.compareNaturally(key1, key2);
    }
}
