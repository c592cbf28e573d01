package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The ordinal comes from a static counter, so it follows declaration order: CONFLICTED is 0 and
 * UNCHANGED is 5.
 */
@SuppressWarnings("MagicNumber")
final public class ChangeKind2 {

    public static final ChangeKind2 CONFLICTED = new ChangeKind2("Conflicted", 'C');

    public static final ChangeKind2 REMOVED = new ChangeKind2("Removed", 'R');

    public static final ChangeKind2 ADDED = new ChangeKind2("Added", 'A');

    public static final ChangeKind2 INTENT_TO_ADD = new ChangeKind2("Intent to add", 'a');

    public static final ChangeKind2 MODIFIED = new ChangeKind2("Modified", 'M');

    public static final ChangeKind2 UNCHANGED = new ChangeKind2("Unchanged", ' ');

    private static int nextOrdinal;

    private final String label;
    private final char symbol;
    private final int ordinal;

    private ChangeKind2(String label, char symbol) {
        this.label = label;
        this.symbol = symbol;

        // Reordering the constants above changes every ordinal.
        this.ordinal = nextOrdinal++;
    }

    public static boolean isChanged(@Nullable ChangeKind2 kind) {
        // Intent-to-add entries are not counted as changes here, and null is not counted either.
        return kind != null && kind != ChangeKind2.UNCHANGED && kind != ChangeKind2.INTENT_TO_ADD;
    }

    public static Set<ChangeKind2> setOf(ChangeKind2... kinds) {
        Set<ChangeKind2> set = new HashSet<>();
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
