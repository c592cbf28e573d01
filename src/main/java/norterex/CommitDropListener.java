package norterex;

/**
 * Notified of commit drop changes.
 */
public interface CommitDropListener {
}
