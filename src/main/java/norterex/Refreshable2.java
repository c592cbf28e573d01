/*
 * One action that refreshes everything the implementor tracks, with no arguments.
 */
package norterex;

public interface Refreshable2
{
    void refreshAll();
}
