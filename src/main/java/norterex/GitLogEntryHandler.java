/*
 * Callback that receives one log entry, returns a boolean and may throw NorteRexException.
 */
package norterex;

public interface GitLogEntryHandler {
    boolean handleLogEntry(GitLogEntry entry) throws NorteRexException;
}
