/*
 * Holds one immutable ref entry, made of a name, a target commit, a type and three flags that the
 * ColorSource queries map onto. isHead reports the current flag, isCurrentHead reports the primary
 * flag, and isImportant reports the visible flag. Tags of either kind count as flagged. Equality
 * needs the same name, type and target, but the hash uses only the name, so equal items always
 * share a hash. Entries with the same name but different targets differ while landing in the same
 * bucket. getName, getFullName and toString all give the ref's name.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class RefListItem extends ColorSource {

    private final RefName ref;
    private final TextSource2 target;
    private final RefType kind;
    private final boolean current;
    private final boolean primary;
    private final boolean visible;

    public RefListItem(@NotNull RefName ref, @NotNull TextSource2 target,
        @NotNull RefType kind, boolean current,/*current*/ boolean primary/*primary*/, boolean visible) {
        super();
        this.ref = ref;
        this.target = target;
        this.kind = kind;
        this.current = current;
        this.primary = primary;
        this.visible = visible;
    }

    @Override
    public boolean isHead() {
        return current;
    }

    @Override
    public boolean isCurrentHead() {
        return primary;
    }

    @Override
    public boolean isFlagged() {
        // Only the two tag types are flagged; bookmarks, branches and heads are not.
        return kind == RefType.tag_local || kind == RefType.tag_global;
    }

    @Override
    public boolean isImportant() {
        return visible;
    }

    @Override
    @NotNull
    public String getName() {
        return ref.getName();
    }

    @Override
    @NotNull
    public String getFullName() {
        return ref.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        RefListItem other = (RefListItem) o;
        // The flags play no part in equality, so two entries that differ only in current, primary
        // or visible are equal.
        return Objects.equals(this.ref, other.ref) && this.kind == other.kind && Objects.equals(this.target, other.target);
    }

    @Override
    public int hashCode() {
        // The hash uses the name alone, which equal items always share, so it stays consistent
        // with equals.
        return ref.hashCode();
    }

    @Override
    public String toString() {
        return ref.getName();
    }

    @NotNull
    public RefName getRef() {
        return ref;
    }

    @NotNull
    public String getRefName() {
        return ref.getName();
    }

    @NotNull
    public RefType getKind() {
        return kind;
    }

    TextSource2 getTarget() {
        return target;
    }

}
