/*
 * Single no-argument refresh callback.
 */
package norterex;

public interface Refreshable3 {
	void refresh();
}
