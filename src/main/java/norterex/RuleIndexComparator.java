/*
 * Orders IgnoreRule objects by ascending index, which is their insertion order in RuleIndex;
 * RuleIndex uses it to merge bucketed rules by binary search.
 */
package norterex;

import java.util.Comparator;

final class RuleIndexComparator implements Comparator {
    public int compareRules(IgnoreRule o1, IgnoreRule o2) {
        return o1.index < o2.index ? -1 : (o1.index > o2.index ? 1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareRules((IgnoreRule) o1, (IgnoreRule) o2);
    }
}
