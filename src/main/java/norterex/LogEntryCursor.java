/*
 * Forward-only cursor: hasNext checks for another entry, next returns it.
 */
package norterex;

public interface LogEntryCursor {
	boolean hasNext();
	Object next();
}
