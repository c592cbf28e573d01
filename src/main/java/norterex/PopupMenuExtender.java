/*
 * Menu handler installed on the search box that builds its popup by delegating to
 * AbstractField.buildMenu.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PopupMenuExtender extends AbstractMenuHandler {
  final AbstractField owner;

  PopupMenuExtender(AbstractField owner) {
    this.owner = owner;
  }

  @Override
  protected void buildMenu(@NotNull MenuBuilder builder) {
    this.owner.buildMenu(builder);
  }
}
