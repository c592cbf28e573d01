/*
 * Combines two or more comparators into one. Each is asked in order, the first non-zero result
 * wins, and 0 is returned only when all of them report equal.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class ChainedComparator implements Comparator {

    private final Comparator[] comparators;

    public ChainedComparator(@NotNull Comparator c1, @NotNull Comparator c2, Comparator... cx) {
        comparators = new Comparator[2 + cx.length];
        comparators[0] = c1;
        comparators[1] = c2;
        // The extra comparators follow the two fixed ones, e.g. (c1, c2, c3) gives the array [c1,
        // c2, c3].
        System.arraycopy(/* src = */cx, /* srcPos = */0, /* dest = */comparators, /* destPos = */2, /* length = */cx.length);
    }

    public int compare(Object o1, Object o2) {
        for (Comparator c : comparators) {
            int diff = c.compare(o1, o2);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
