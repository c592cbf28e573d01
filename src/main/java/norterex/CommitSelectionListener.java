package norterex;

/**
 * Notified of commit selection changes.
 */
public class CommitSelectionListener {
}
