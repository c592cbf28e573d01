/*
 * Switches one holder's wait state on or off; its manager picks the cursor.
 */
package norterex;

public interface WaitCursorHandle {
    void setWaiting(boolean waiting);
}
