package norterex;

/**
 * Notified of commit table selection changes.
 */
public class CommitTableSelectionListener {
}
