package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Provides the menu in which items are created.
 *
 */
public interface MenuProvider {

  /**
   * Gets the menu owned by this provider.
   *
   * @return The menu owned by this provider.
   */
  @NotNull
  Menu getMenu();
}
