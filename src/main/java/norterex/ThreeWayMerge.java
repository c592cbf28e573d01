package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The three documents of a three-way merge: both sides and their common ancestor.
 */
public interface ThreeWayMerge {
    @NotNull
    TextDocumentAdapter getLeftDocument();

    @NotNull
    TextDocumentAdapter getRightDocument();

    @NotNull
    TextDocumentAdapter getAncestorDocument();
}
