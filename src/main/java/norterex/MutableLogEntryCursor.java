/*
 * A LogEntryCursor that also accepts objects through write.
 */
package norterex;

public interface MutableLogEntryCursor extends LogEntryCursor {
	public void write(Object object);
}
