/*
 * Persistable menu entry type whose apply dispatches to one MenuElement visit method; placeholder
 * is a shared instance whose apply does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface MenuElementKind extends Persistable {
    MenuElementKind placeholder = new PlaceholderElement();

    void apply(@NotNull MenuElement target);
}
