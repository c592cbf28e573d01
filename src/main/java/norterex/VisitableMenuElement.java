/*
 * Visitor base that descends into nested menus by having each submenu accept this same visitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class VisitableMenuElement extends MenuElement {
    protected VisitableMenuElement() {
        super();
    }

    @Override
    public void visitMenu(final @NotNull MenuStructure menu) {
        menu.accept(this);
    }
}
