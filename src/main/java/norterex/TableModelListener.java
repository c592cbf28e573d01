/*
 * Called with no arguments after setItems has replaced the table's items.
 */
package norterex;

public interface TableModelListener {
  void notifyChanged();
}
