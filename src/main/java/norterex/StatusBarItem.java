/*
 * Handle for a clickable status-bar image whose image and tooltip can be replaced after creation.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

public interface StatusBarItem extends ControlHolder {
  void setImage(@NotNull Image image);

  void setToolTip(@NotNull String toolTip);
}
