/*
 * Callback given the hover point before a tooltip popup is created.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public interface ToolTipListener {
  void showToolTip(@NotNull Point point);
}
