package norterex;

/**
 * Interface for processing repository history events.
 */
public interface LogEntryHandler {

  /**
   * Called once per history entry after it was parsed.
   * @return Should return true to continue processing next revisions or false to stop history traversal.
   */
  boolean handleLogEntry(LogEntry logEntry) throws NorteRexException;

}
