/*
 * Owns a pop-up menu on a shell; a ContextMenuListener on Show and Hide has its items released
 * through the PopupMenuShower and disposed before each showing and after each hiding.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ContextMenu {
    final PopupMenuShower menuBuilder;
    final Menu menu;

    public ContextMenu(@NotNull Shell shell, @NotNull PopupMenuShower menuBuilder) {
        this.menuBuilder = menuBuilder;
        menu = new Menu(shell, SWT.POP_UP);
        ContextMenuListener listener = new ContextMenuListener(this);
        menu.addListener(SWT.Show, listener);
        menu.addListener(SWT.Hide, listener);
    }

    public @NotNull Menu getMenu() {
        Menu menu = this.menu;
        return menu;
    }

    /**
     * Does nothing once the menu is disposed; releaseMenu runs before the items are disposed.
     */
    final void refreshMenu() {
        if (menu.isDisposed()) {
            return;
        }
        menuBuilder.releaseMenu(menu);
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
    }
}
