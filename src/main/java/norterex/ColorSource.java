package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref shown as a label in the commit graph (a branch, a tag or another named source): its names
 * and the flags that tell how its label is painted. Extended by BranchListItem, NamedSource and
 * RefListItem.
 */
public abstract class ColorSource {

    /**
     * Whether the ref is the current one; its label takes the color of the current head and an
     * outlined head marker.
     */
    public abstract boolean isHead();

    /**
     * Whether the ref is the current head itself; its head marker is filled.
     */
    public abstract boolean isCurrentHead();

    /**
     * Whether the ref is a tag or another ref that is no branch; its label is drawn as a marker.
     */
    public abstract boolean isFlagged();

    /**
     * Whether the ref is an important one; its label is painted solid rather than blended.
     */
    public abstract boolean isImportant();

    @NotNull
    public abstract String getName();

    @NotNull
    public abstract String getFullName();

    // The painters ask for the same flags under their own names.

    /**
     * Painted in the color of the current head.
     */
    public final boolean isHeadColor() {
        return isHead();
    }

    public final boolean hasOutlinedMarker() {
        return isHead();
    }

    public final boolean hasFilledMarker() {
        return isCurrentHead();
    }

    public final boolean isMarker() {
        return isFlagged();
    }

    /**
     * Painted as a filled shape rather than an outline.
     */
    public final boolean isSolid() {
        return isImportant();
    }
}
