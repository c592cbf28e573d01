package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable set of the kinds of ref a commit of the journal graph is reached from.
 */
public final class RefSet {

    public static final RefSet EMPTY = new RefSet(EnumSet.noneOf(RefKind.class));

    private final Set<RefKind> kinds;

    private RefSet(@NotNull EnumSet<RefKind> kinds) {
        this.kinds = Collections.unmodifiableSet(kinds);
    }

    /**
     * Returns a set holding the kinds of the given set plus the given kinds.
     */
    @NotNull
    public static RefSet with(@NotNull RefSet set, @NotNull RefKind... kinds) {
        final EnumSet<RefKind> result = EnumSet.noneOf(RefKind.class);
        result.addAll(set.kinds);
        result.addAll(Arrays.asList(kinds));
        return new RefSet(result);
    }

    public boolean contains(@NotNull RefKind kind) {
        return kinds.contains(kind);
    }

    /**
     * Whether the two sets have a kind in common.
     */
    public boolean intersects(@NotNull RefSet other) {
        return !Collections.disjoint(kinds, other.kinds);
    }
}
