package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The line object of a side of a diff: the block the line belongs to. The lines of one block
 * carry items of the same node, so a block starts and ends where the node changes.
 */
public class DiffItem {
    @NotNull
    private final DiffNode node;

    public DiffItem(@NotNull DiffNode node) {
        this.node = node;
    }

    @NotNull
    public DiffNode getNode() {
        return node;
    }

    /**
     * Whether the line is the first line of its block.
     */
    public boolean isLeadingEdge(@NotNull DiffDocument document, int line) {
        return line == 0 || !isSameBlock(document.getLineObject(line - 1));
    }

    /**
     * Whether the line is the last line of its block.
     */
    public boolean isTrailingEdge(@NotNull DiffDocument document, int line) {
        return line == document.getLineCount() - 1 || !isSameBlock(document.getLineObject(line + 1));
    }

    private boolean isSameBlock(Object lineObject) {
        return lineObject instanceof DiffItem && ((DiffItem) lineObject).node == node;
    }
}
