/*
 * Maps an ActionId to the non-null name of its menu item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MenuItemNamer {
  @NotNull String getMenuItemName(@NotNull ActionId command);
}
