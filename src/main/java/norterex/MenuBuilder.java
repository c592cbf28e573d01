/*
 * Builds an SWT Menu from UiActions, labels, separators and nested submenus, with each submenu
 * managed by its own child MenuBuilder. Items added through add and addNonDefault are registered
 * with a MnemonicAssigner. refreshDirty marks the current position so that the next item added
 * gets a separator before it. getMenu is allowed only on a builder without a parent item: it
 * removes submenu items whose menus ended up empty, then assigns mnemonics. disposeIfEmpty
 * disposes an empty menu directly.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuBuilder {
    private final List children;
    private final Menu menu;
    private final boolean mirrored;
    /**
     * Non-null only for submenu builders; it is the item in the parent menu that opens this menu.
     */
    private final MenuItem parentItem;
    private MnemonicAssigner group;
    /**
     * Set by refreshDirty when the menu already has items, and consumed by addSeparatorIfNeeded.
     */
    private boolean dirty;

    /**
     * Creates a new menu owned by the shell; the builder has no parent item, so getMenu may be
     * called on it.
     */
    public MenuBuilder(boolean mirrored, @NotNull Shell shell) {
        this(mirrored, new Menu(shell, 8));
    }

    /**
     * Wraps an existing menu, whose current items count for isEmpty and refreshDirty.
     */
    public MenuBuilder(boolean mirrored, @NotNull Menu nextParent) {
        this(mirrored, nextParent, (MenuItem)null);
    }

    private MenuBuilder(boolean mirrored, @NotNull MenuItem parentItem) {
        this(mirrored, new Menu(parentItem), parentItem);
    }

    private MenuBuilder(boolean mirrored, @NotNull Menu menu, @Nullable MenuItem parentItem) {
        if (menu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.children = new ArrayList();
            // Each builder has its own assigner, so mnemonics are assigned separately for each
            // menu.
            this.group = MnemonicAssigner.create();
            this.parentItem = parentItem;
            this.mirrored = mirrored;
            this.menu = menu;
        }
    }

    public boolean isEmpty() {
        return this.menu.getItemCount() == 0;
    }

    /**
     * On an empty menu this clears the flag, so a separator never comes first in a menu; calling
     * it twice without adding items still gives one separator.
     */
    public void refreshDirty() {
        this.dirty = this.menu.getItemCount() > 0;
    }

    public void add(@NotNull UiAction action) {
        if (action == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.addItem(action, true);
        }
    }

    public void addNonDefault(@NotNull UiAction action) {
        if (action == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.addItem(action, false);
        }
    }

    /**
     * Null actions are ignored, and an action added here is never made the default item.
     */
    public void addIfPresent(@Nullable UiAction action) {
        if (action != null) {
            this.addNonDefault(action);
        }
    }

    /**
     * Unlike action items, the submenu item is not registered with the mnemonic assigner. The
     * child builder is kept so that prune can visit it.
     */
    public MenuBuilder addSubmenu(String title) {
        this.addSeparatorIfNeeded();
        MenuItem subMenuItem = new MenuItem(this.menu, 64);
        MenuBuilder subMenu = new MenuBuilder(this.mirrored, subMenuItem);
        this.children.add(subMenu);
        subMenuItem.setMenu(subMenu.menu);
        subMenuItem.setText(title);
        return subMenu;
    }

    /**
     * TextUtils.trimToNull must return non-null for the label text. The item is disabled, so it
     * shows text but cannot be chosen.
     */
    public void addLabel(String text) {
        Assertions.check(TextUtils.trimToNull(text) != null);

        this.addSeparatorIfNeeded();
        MenuItem item = new MenuItem(this.menu, 8);
        item.setText(text);
        item.setEnabled(false);
    }

    @NotNull
    public Menu getMenu() {
        // Only a builder without a parent item may hand out its menu; a submenu is reached through
        // the parent item that setMenu attached it to.
        Assertions.check(this.parentItem == null);
        this.prune();
        Menu menu = this.menu;
        if (menu == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return menu;
        }
    }

    @Nullable
    public Menu disposeIfEmpty() {
        // Disposing the parent item as well removes the submenu entry from the parent menu, and
        // prune then skips this child because its menu is disposed.
        if (this.isEmpty()) {
            this.menu.dispose();
            if (this.parentItem != null) {
                this.parentItem.dispose();
            }

            return null;
        } else {
            return this.menu;
        }
    }

    // Removes empty submenus recursively and assigns mnemonics.
    private void prune() {
        // An empty menu returns before its children are pruned or mnemonics assigned.
        if (this.menu.getItemCount() == 0) {
            return;
        }

        for (MenuBuilder child : (List<MenuBuilder>) this.children) {
            if (child.menu.isDisposed()) {
                // Already removed, as disposeIfEmpty does with an empty submenu.
                continue;
            }
            child.prune();
            // The count is checked after the child's own pruning, which may have disposed items in
            // the child's menu. So a submenu holding only empty submenus is removed too.
            if (child.menu.getItemCount() == 0) {
                child.parentItem.dispose();
            }
        }

        // Mnemonics are assigned after the empty submenu items have been removed.
        this.group.assign();
    }

    private void addItem(UiAction action, boolean addDefault) {
        this.addSeparatorIfNeeded();
        MenuItem item = this.createItem(action);
        this.group.addMenuItem(item);
        if (addDefault) {
            // A menu can have at most one default item; a second add on the same builder fails
            // this check.
            Assertions.check(this.menu.getDefaultItem() == null, "only one default menu item allowed");
            this.menu.setDefaultItem(item);
        }

    }

    private MenuItem createItem(UiAction action) {
        return this.mirrored ? ActionWidgets.createMenuItemAtEnd(action, this.menu) : ActionWidgets.createMenuItem(action, this.menu);
    }

    /**
     * One separator is inserted per refreshDirty, just before the next action, label or submenu
     * added.
     */
    private void addSeparatorIfNeeded() {
        if (this.dirty) {
            new MenuItem(this.menu, 2);
            this.dirty = false;
        }
    }
}
