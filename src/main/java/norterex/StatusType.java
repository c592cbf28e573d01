/*
 * Fixed set of ten change kinds, each with a display label, a one-character symbol and an ordinal
 * numbered in declaration order. The private constructor limits instances to these constants, so
 * statuses are compared by identity, as isUnchanged does.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class StatusType
{
    public static final StatusType CONFLICT = new StatusType("conflict", 'C');
    public static final StatusType MISSING = new StatusType("missing", 'X');
    public static final StatusType UNTRACKED = new StatusType("untracked", '?');
    public static final StatusType ADDED = new StatusType("added", '+');
    public static final StatusType COPIED = new StatusType("copied", 'c');
    public static final StatusType REMOVED = new StatusType("removed", 'r');
    public static final StatusType MODIFIED = new StatusType("modified", 'm');
    public static final StatusType MERGED = new StatusType("merged", 'M');
    public static final StatusType UNCHANGED = new StatusType("unchanged", ' ');
    public static final StatusType IGNORED = new StatusType("ignored", '-');
    /**
     * This field has no initializer, so it is not reset after the constants above have incremented
     * it. As a result CONFLICT gets 0 and IGNORED gets 9.
     */
    private static int nextOrdinal;
    private final String label;
    private final char symbol;
    private final int ordinal;

    public static boolean isUnchanged(StatusType status) {
        return status == UNCHANGED;
    }

    /**
     * Duplicate arguments collapse into one element, and a call with no arguments gives an empty
     * set.
     */
    public static Set setOf(StatusType... statuses) {
        HashSet set = new HashSet();
        set.addAll(Arrays.asList(statuses));
        return set;
    }

    private StatusType(String label, char symbol) {
        this.label = label;
        this.symbol = symbol;
        this.ordinal = nextOrdinal++;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public int getOrdinal() {
        return this.ordinal;
    }
}
