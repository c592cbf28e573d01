/*
 * Callback with no arguments, invoked when a watched selection changes.
 */
package norterex;

public interface SelectionListener2 {
    public void selectionChanged();
}
