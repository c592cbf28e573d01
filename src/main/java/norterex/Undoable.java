package norterex;

public interface Undoable {
    /**
     * Reports whether undo and redo are currently possible.
     */
    boolean canUndo();

    boolean canRedo();
}
