/*
 * Orders ActionTypes by label using String.compareTo and places null entries before all others;
 * two nulls compare equal. The raw compare casts both arguments, so values of any other type throw
 * ClassCastException.
 */
package norterex;

import java.util.Comparator;

/**
 * A Comparator for ActionTypes by name, but with nulls-first.
 */
public final class NullsFirstNameComparator implements Comparator {
    public int compareByName(ActionTypes first, ActionTypes second) {
        if (first == null && second == null) {
            return 0;
        }
        else if (first == null) {
            // Example: sorting b, null, a gives null, a, b.
            return -1;
        }
        else if (second == null) {
            return +1;
        }
        else {
            return first.label().compareTo(second.label());
        }
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByName((ActionTypes) o, (ActionTypes) o1);
    }
}
