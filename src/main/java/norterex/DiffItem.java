package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The line object of a side of a three-way merge: the block node the line belongs to. The lines
 * of one block carry items of the same node, so a block starts and ends where the node changes.
 */
public class DiffItem extends HistoryEntry {
    private boolean conflict;

    public DiffItem(@NotNull DiffNode node) {
        super(node);
    }

    /**
     * Marks the line as part of a conflict block of the merged document, or clears the mark.
     */
    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    /**
     * Whether the line lies in a block that differs from the other sides, not in an equal one.
     */
    public boolean isMatched() {
        return !((ChangeKind) ((DiffNode) getValue()).getItem()).canRedo();
    }

    /**
     * Whether the line lies in a conflict block of the merged document.
     */
    public boolean isConflict() {
        return conflict;
    }
}
