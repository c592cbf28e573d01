/*
 * Fills a context menu on demand. It collects the items behind the tree's selected nodes and lets
 * the ListUpdater add actions for them through a MenuAccessor. It then appends the fixed extra
 * actions after at most one separator. releaseMenu resets the updater once the menu is gone. With
 * a null updater, only the extra items appear.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Adapter between the UI action mapper and the context menu.
 */
class BranchContextMenuBuilder implements PopupMenuShower {
    final BranchBrowser refs;
    final ListUpdater actions;
    final ActionLookup context;
    /**
     * UiAction objects that are appended to every menu after the updater's entries.
     */
    final List extraItems;

    BranchContextMenuBuilder(BranchBrowser browser, ListUpdater listUpdater, ActionLookup actionLookup, List extraItems) {
        refs = browser;
        actions = listUpdater;
        context = actionLookup;
        this.extraItems = extraItems;
    }

    @Override
    public void showAt(@NotNull Menu contextMenu, Point position) {
        if (contextMenu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (actions != null) {
            List items = new ArrayList();

            // The updater is handed the underlying items, not the graph nodes.
            for (Object node : refs.treeView.getSelectedNodes()) {
                GraphNode3 graphNode = (GraphNode3) node;
                items.add(graphNode.getItem());
            }

            MenuAccessor menuFiller = new MenuAccessor(contextMenu, context);

            actions.update(items, menuFiller);

            // Dirty entries are refreshed only when the updater actually produced something.
            if (!menuFiller.getMenu().isEmpty()) {
                menuFiller.getMenu().refreshDirty();
            }
        }

        // a separator is needed before the extra items unless the menu is empty or already ends with one
        int count = contextMenu.getItemCount();
        // True when the menu has at least one item and its last item is not a separator. For three
        // plain items this is true, and one separator goes in before the first extra.
        boolean menuHasItems = false;
        if (count > 0) {
            final MenuItem item = contextMenu.getItem(count - 1);
            final int style = item.getStyle();
            menuHasItems = style != SWT.SEPARATOR;
        }

        for (Object extraItem : extraItems) {
            final UiAction action = (UiAction) extraItem;
            if (menuHasItems) {
                // Reset after the first separator, so a list of several extras still gets a single
                // separator; an empty extras list adds none.
                menuHasItems = false;
                new MenuItem(contextMenu, SWT.SEPARATOR);
            }
            ActionWidgets.createMenuItem(action, contextMenu);
        }
    }

    @Override
    public void releaseMenu(@NotNull Menu contextMenu) {
        if (contextMenu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (actions != null) {
            actions.reset();
        }
    }
}
