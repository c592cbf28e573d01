package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the menu items of a menu structure.
 */
public class MenuItemFactory {

  /**
   * Adds the item for the action to the menu that the builder creates.
   */
  public void addItem(@NotNull final SubMenuBuilder builder, @NotNull final UiAction action) {
    builder.addAction(action);
  }
}
