/*
 * Kind that wraps a nested MenuStructure: apply hands it to visitMenu, and persistence stores it
 * under the "subMenu" key. The no-argument constructor leaves menu null until readFrom fills it.
 * readFrom throws ReportedError when the reader yields null for that key, so a successfully read
 * element always holds a menu.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubMenuElement implements MenuElementKind {
    private MenuStructure menu;

    public SubMenuElement() {
        super();
    }

    public SubMenuElement(final MenuStructure menu) {
        this.menu = menu;
    }

    @Override
    public void apply(final @NotNull MenuElement target) {
        target.visitMenu(menu);
    }

    @Override
    public String toString() {
        return "menu " + menu.getName();
    }

    public MenuStructure getMenu() {
        return menu;
    }

    @Override
    public void writeTo(final @NotNull ValueWriter writer) throws DataException {
        writer.putPersistable("subMenu", menu);
    }

    @Override
    public void readFrom(final @NotNull ValueReader reader) throws DataException {
        menu = (MenuStructure) reader.getPersistable("subMenu", (Persistable) null);
        if (menu == null) {
            throw new ReportedError("subMenu expected");
        }
    }
}
