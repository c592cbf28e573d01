/*
 * Receives TextAttributes to handle and reports through isActive whether it is active.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeHandler {
  boolean isActive ();

  void handle (@NotNull TextAttributes attributes);
}
