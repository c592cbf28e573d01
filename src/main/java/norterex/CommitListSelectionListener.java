package norterex;

/**
 * Notified of commit list selection changes.
 */
public class CommitListSelectionListener {
}
