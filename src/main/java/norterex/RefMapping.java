/*
 * Value object pairing a list of items with two SourcedPath values; equality and hashing cover all
 * three.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RefMapping {
    private final List items;
    private final SourcedPath first;
    private final SourcedPath second;

    /**
     * All three arguments must be non-null; the list is stored as given, not copied.
     */
    public RefMapping(@NotNull List items, @NotNull SourcedPath first, @NotNull SourcedPath second) {
        if (items == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (first == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (second == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        }
        this.items = items;
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Requires exactly the same class, so an instance of a subclass never equals a plain
        // RefMapping.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        RefMapping other = (RefMapping) o;
        return Objects.equals(this.items, other.items) && Objects.equals(this.first, other.first) &&
                Objects.equals(this.second, other.second);
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes, so swapping first and second gives the same hash; equal objects
        // still hash alike because equals compares the same three parts.
        return this.items.hashCode() ^ this.first.hashCode() ^ this.second.hashCode();
    }

    @NotNull
    public List getItems() {
        // A read-only view over the stored list, so later changes made through the caller's
        // original reference still show through.
        List list = Collections.unmodifiableList(this.items);
        if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return list;
    }

    @NotNull
    public SourcedPath getFirst() {
        SourcedPath sourcedPath = this.first;
        if (sourcedPath == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return sourcedPath;
    }

    @NotNull
    public SourcedPath getSecond() {
        SourcedPath sourcedPath = this.second;
        if (sourcedPath == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return sourcedPath;
    }
}
