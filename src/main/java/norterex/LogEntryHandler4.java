package norterex;

public interface LogEntryHandler4 {
    /**
     * Called once per commit snapshot. The meaning of the boolean result is left to the caller.
     */
    boolean handleLogEntry(CommitSnapshot entry);
}
