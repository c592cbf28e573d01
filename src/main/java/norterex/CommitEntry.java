package norterex;

/**
 * A commit entry.
 */
public interface CommitEntry {
}
