/*
 * Immutable pair of a ChainLink anchor and a SourcedPath value with value-based equality. Two
 * instances are equal only when both parts are equal and their runtime classes match exactly, and
 * the hash XORs the two parts' hashes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AnchoredValue {
    private final ChainLink anchor;
    private final SourcedPath value;

    public AnchoredValue(@NotNull ChainLink anchor, @NotNull SourcedPath value) {
        this.anchor = anchor;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing exact classes instead of using instanceof means a subclass instance never
        // equals a base instance, which keeps equals symmetric.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AnchoredValue other = (AnchoredValue) obj;
        return value.equals(other.value) && anchor.equals(other.anchor);
    }

    @Override
    public int hashCode() {
        return anchor.hashCode() ^ value.hashCode();
    }

    @Override
    public String toString() {
        return value + " (anchor " + anchor + ")";
    }

    @NotNull
    public ChainLink getAnchor() {
        ChainLink chainLink = anchor;
        return chainLink;
    }

    @NotNull
    public SourcedPath getValue() {
        SourcedPath sourcedPath = value;
        return sourcedPath;
    }
}
