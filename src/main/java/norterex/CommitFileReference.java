package norterex;

/**
 * A marker type joining LineItem and LogEntry2, with no members of its own.
 */
public interface CommitFileReference extends LineItem, LogEntry2 {
}
