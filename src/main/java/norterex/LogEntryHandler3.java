package norterex;

/**
 * Handles one log entry. The boolean result's meaning is set by callers.
 */
public interface LogEntryHandler3 {
    boolean handleLogEntry(LogEntry3 entry) throws NorteRexException;
}
