/*
 * Callback handed one CommitSnapshot log entry, returning a boolean.
 */
package norterex;

public interface CommitSnapshotHandler {
    boolean handleLogEntry(CommitSnapshot entry);
}
