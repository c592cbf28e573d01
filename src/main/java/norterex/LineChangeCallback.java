package norterex;

/**
 * Receives the numbers of changes by kind after a diff was applied.
 */
public interface LineChangeCallback {

    /** Handles the numbers of changes by kind. */
    void onLinesChanged(int line, int totalLines, int changedLines);
}
