/*
 * Callback with no arguments, run when a row selection changes.
 */
package norterex;

public interface RowSelectionListener3 {
  void rowSelectionChanged();
}
