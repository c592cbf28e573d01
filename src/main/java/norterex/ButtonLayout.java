/*
 * Strategy that RadioGroup uses to place its radio buttons and its caption label, in either a
 * horizontal or a vertical arrangement.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

interface ButtonLayout {
  void placeButton(@NotNull Button button);

  void placeControl(@NotNull Control control);
}
