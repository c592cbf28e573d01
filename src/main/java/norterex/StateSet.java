/*
 * Tracks which status types occur, collapsing duplicates in a hash set, and answers whether any or
 * all of a requested set occur.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StateSet {

    private final Set statuses = new HashSet();

    /**
     * Joins the stored types with a comma and a space in the hash set's unspecified iteration
     * order; an empty set gives an empty string.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        appendAll(statuses, buf);
        return buf.toString();
    }

    public void add(@NotNull StatusType type) {
        statuses.add(type);
    }

    /**
     * An empty request set yields false.
     */
    public boolean containsAny(Set matches) {
        for (Iterator iterator = matches.iterator(); iterator.hasNext();) {
            StatusType type = (StatusType) iterator.next();
            if (statuses.contains(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty request set yields true; for example, {ADDED} checked against stored {ADDED,
     * MODIFIED} is true.
     */
    public boolean containsAll(Set matches) {
        for (Iterator iterator = matches.iterator(); iterator.hasNext();) {
            StatusType type = (StatusType) iterator.next();
            if (!statuses.contains(type)) {
                return false;
            }
        }

        return true;
    }

    private void appendAll(Set values, StringBuilder buf) {
        boolean prior = false;
        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            Object value = iterator.next();
            if (prior) {
                buf.append(", ");
            }

            buf.append(value);
            prior = true;
        }
    }
}
