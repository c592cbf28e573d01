/*
 * Sorts objects by the subclass's matches test, putting matching objects first, because
 * compareBooleans(true, false) returns -1.
 */
package norterex;

import java.util.Comparator;

/**
 * <code>BooleanKeyComparator</code> sorts objects with true first.
 */
public abstract class BooleanKeyComparator implements Comparator {

    protected abstract boolean matches(Object o);

    public final int compare(Object o1, Object o2) {
        return Comparisons.compareBooleans(this.matches(o1), this.matches(o2));
    }
}
