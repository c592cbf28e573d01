package norterex;

/**
 * Notified of commit menu changes.
 */
public class CommitMenuListener {
}
