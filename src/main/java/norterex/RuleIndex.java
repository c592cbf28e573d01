/*
 * Indexes rules for lookup by path. Rules whose matcher reports matchesAll are bucketed under
 * their pattern with the outer slashes stripped; all other rules go to one unanchored list.
 * candidates returns the unanchored rules plus the subject's bucket, in the order the rules were
 * added.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class RuleIndex {
    private static final Comparator comparator = new RuleIndexComparator();
    /**
     * Holds plain entries from addEntry as well as rules, so a rule's index also counts the
     * entries added before it.
     */
    private final List rules = new ArrayList();
    private final List unanchored = new ArrayList();
    // Values are either a single IgnoreRule or a List of them.
    private final Map byPrefix = new HashMap();

    public boolean isEmpty() {
        return this.rules.size() == 0;
    }

    public void addEntry(String entry) {
        this.rules.add(entry);
    }

    public void addRule(IgnoreRule rule) {
        this.rules.add(rule);
        rule.index = this.rules.size() - 1;
        if (rule.matcher.matchesAll()) {
            String prefix = normalize(rule.pattern);
            Object old = this.byPrefix.get(prefix);
            if (old == null) {
                this.byPrefix.put(prefix, rule);
            } else if (old instanceof IgnoreRule) {
                this.byPrefix.put(prefix, new ArrayList(Arrays.asList((IgnoreRule) old, rule)));
            } else if (old instanceof List) {
                ((List) old).add(rule);
            } else {
                throw new RuntimeException();
            }
        } else {
            this.unanchored.add(rule);
        }

    }

    public List candidates(String subject) {
        Object o = this.byPrefix.get(normalize(subject));
        // With no bucket, the shared unanchored list itself is returned, so callers must not
        // modify the result.
        if (o == null) {
            return this.unanchored;
        } else {
            // For example, *.c (index 0), /a/b (1) and x* (2) give unanchored [0, 2];
            // candidates("/a/b/") finds bucket a/b and inserts rule 1 between them.
            List result = new ArrayList(this.unanchored);
            if (o instanceof IgnoreRule) {
                insertSorted((IgnoreRule) o, result);
            } else {
                if (!(o instanceof List)) {
                    throw new RuntimeException();
                }

                Iterator it = ((List) o).iterator();

                while (it.hasNext()) {
                    IgnoreRule rule = (IgnoreRule) it.next();
                    insertSorted(rule, result);
                }
            }

            return result;
        }
    }

    public void clear() {
        this.rules.clear();
        this.unanchored.clear();
        this.byPrefix.clear();
    }

    private static void insertSorted(IgnoreRule rule, List list) {
        // The binary search relies on the list being sorted by index, which holds because addRule
        // only appends rules in increasing index order.
        int index = Collections.binarySearch(list, rule, comparator);
        if (index >= 0) {
            list.add(index, rule);
        } else {
            list.add(-(index + 1), rule);
        }

    }

    private static String normalize(String subject) {
        if (subject.startsWith("/")) {
            subject = subject.substring(1);
        }

        if (subject.endsWith("/")) {
            subject = subject.substring(0, subject.length() - 1);
        }

        return subject;
    }
}
