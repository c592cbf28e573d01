package norterex;

public interface Undoable {
    /**
     * Reports whether undo and redo are currently possible.
     */
    boolean canUndo();

    boolean canRedo();

    /**
     * True for the kind of lines that only the new side has.
     */
    boolean isAdded();
}
