/*
 * Handle to one page of a TabContainer, used to retitle, reach or remove it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public interface TabPage {
  void setTitle(@NotNull String s);

  Composite getContent();

  void dispose();
}
