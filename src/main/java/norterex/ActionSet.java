/*
 * Exposes the OK, Cancel and Help actions of a dialog, each declared never null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionSet {
  @NotNull
  UiAction getOk();

  @NotNull
  UiAction getCancel();

  @NotNull
  UiAction getHelp();
}
