/*
 * Receives the model item under the pointer after a table double-click.
 */
package norterex;

public interface DoubleClickListener {
  void notifyDoubleClick(Object item);
}
