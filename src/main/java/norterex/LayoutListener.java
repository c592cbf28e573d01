/*
 * Callback interface with one notification that a layout has changed.
 */
package norterex;

public interface LayoutListener {
    void layoutChanged();
}
