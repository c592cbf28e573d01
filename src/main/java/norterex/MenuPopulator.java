/*
 * Fills a context menu on demand: showAt wraps the SWT menu in a MenuAccessor backed by the
 * lookup, lets the subclass populate it, and calls getMenu on the resulting builder only when it
 * is not empty.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Fill in the given menu. */
public abstract class MenuPopulator implements PopupMenuShower {
    private final ActionLookup lookup;

    protected MenuPopulator(@NotNull ActionLookup lookup) {
        this.lookup = lookup;
    }

    protected abstract void populate(MenuAccessor menu);

    @Override
    public final void showAt(@NotNull Menu menu, @Nullable Point location) {
        MenuAccessor wrapper = new MenuAccessor(menu, lookup);
        populate(wrapper);

        MenuBuilder items = wrapper.getMenu();
        if (!items.isEmpty()) {
            items.getMenu();
        }
    }

    @Override
    public void releaseMenu(@NotNull Menu rootMenu) {
    }
}
