package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sub menu item.
 */
final class SubMenuItem
  implements MenuStructureItem {
  private MenuStructure subMenu;

  /**
   * Used by the registry; the sub menu stays null until readFrom.
   */
  public SubMenuItem() {
  }

  public SubMenuItem(@NotNull final MenuStructure subMenu) {
    this.subMenu = subMenu;
  }

  public MenuStructure getSubMenu() {
    return this.subMenu;
  }

  @Override
  public void accept(@NotNull final ItemVisitor visitor) {
    visitor.visitMenu(this.subMenu);
  }

  @Override
  public void writeTo(@NotNull final ValueWriter writer) throws DataException {
    writer.putPersistable("menu", this.subMenu);
  }

  @Override
  public void readFrom(@NotNull final ValueReader reader) throws DataException {
    this.subMenu = (MenuStructure)reader.getPersistable("menu", this.subMenu);
  }
}
