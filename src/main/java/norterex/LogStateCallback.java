package norterex;

/**
 * Called when the selection of the log state changes.
 */
public interface LogStateCallback extends RowSelectionListener3 {
}
