/*
 * A single refresh callback with no arguments and no result.
 */
package norterex;

public interface Refreshable4 {
    void refresh();
}
