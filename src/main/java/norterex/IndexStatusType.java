/*
 * Fixed set of index states, each with a display label, a one-character symbol and an ordinal
 * taken from declaration order; the class also has helpers to test for a real change and to build
 * sets of states.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("MagicNumber")
final public class IndexStatusType {

    public static final IndexStatusType CONFLICTED = new IndexStatusType("Conflicted", 'C');

    public static final IndexStatusType REMOVED = new IndexStatusType("Removed", 'R');

    public static final IndexStatusType ADDED = new IndexStatusType("Added", 'A');

    public static final IndexStatusType INTENT_TO_ADD = new IndexStatusType("Intent to add", 'a');

    public static final IndexStatusType MODIFIED = new IndexStatusType("Modified", 'M');

    public static final IndexStatusType UNCHANGED = new IndexStatusType("Unchanged", ' ');

    /**
     * Has no initializer, so the constants above count it up from zero while they are built;
     * ordinals then run CONFLICTED 0, REMOVED 1, ADDED 2, INTENT_TO_ADD 3, MODIFIED 4, UNCHANGED
     * 5.
     */
    private static int nextOrdinal;

    private final String label;
    private final char symbol;
    private final int ordinal;

    private IndexStatusType(String label, char symbol) {
        this.label = label;
        this.symbol = symbol;

        this.ordinal = nextOrdinal++;
    }

    public static boolean isChanged(@Nullable IndexStatusType kind) {
        // Null, UNCHANGED and INTENT_TO_ADD all count as not changed, so ADDED gives true and
        // INTENT_TO_ADD gives false.
        return kind != null && kind != IndexStatusType.UNCHANGED && kind != IndexStatusType.INTENT_TO_ADD;
    }

    public static Set<IndexStatusType> setOf(IndexStatusType... kinds) {
        // Returns a new mutable set; repeated arguments collapse into one entry and no arguments
        // give an empty set.
        Set<IndexStatusType> set = new HashSet<>();
        set.addAll(Arrays.asList(kinds));
        return set;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public char getSymbol() {
        return symbol;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
