/*
 * Sorts options by name in descending order by negating String.compareTo, so text comes before
 * eol; IgnoreEntry.refresh uses it.
 */
package norterex;

import java.util.Comparator;

final class ReverseNameComparator implements Comparator {
    public int compareTokens(Option o1, Option o2) {
        return -o1.getName().compareTo(o2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareTokens((Option) o1, (Option) o2);
    }
}
