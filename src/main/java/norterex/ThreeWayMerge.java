package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The three documents of a three-way merge: both sides and their common ancestor.
 */
public interface ThreeWayMerge {
    @NotNull
    TextDocument getLeftDocument();

    @NotNull
    TextDocument getRightDocument();

    @NotNull
    TextDocument getAncestorDocument();
}
