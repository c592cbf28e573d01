package norterex;

/**
 * Notified of commit list changes.
 */
public class CommitListListener {
}
