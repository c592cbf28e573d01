/*
 * Opens a LogEntryCursor over log entries; opening may throw GitException.
 */
package norterex;

public interface LogEntryIterable {
	LogEntryCursor open() throws GitException;
}
