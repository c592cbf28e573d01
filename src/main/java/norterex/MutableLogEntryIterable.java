/*
 * Narrows open so that the opened cursor is a MutableLogEntryCursor.
 */
package norterex;

public interface MutableLogEntryIterable extends LogEntryIterable {
	@Override
	public MutableLogEntryCursor open() throws GitException;
}
