/*
 * Receives on or off selection state, as pushed by FocusTracker.
 */
package norterex;

public interface SelectionTarget {
   void setSelected(boolean selected);
}
