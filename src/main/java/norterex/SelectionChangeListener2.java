/*
 * Called with no arguments after the table's selection set has changed.
 */
package norterex;

public interface SelectionChangeListener2 {
  void notifyChanged();
}
