/*
 * Reacts to a double click and returns a boolean, which ContextMenuForwarder discards.
 */
package norterex;

public interface DoubleClickHandler {
    boolean doubleClick();
}
