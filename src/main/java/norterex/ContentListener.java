/*
 * Callback with no arguments, run when some content changes.
 */
package norterex;

public interface ContentListener {
  void contentChanged();
}
