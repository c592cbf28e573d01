package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context menu item set for view panes.
 */
public abstract class CopySelectionMenuProvider implements MenuItemProvider {

    private final Display display;

    protected abstract String selectionText();

    /**
     * Adds a "Copy Selection" item for the view's selected text if the view is visible.
     *
     * @param view   view to copy from.
     * @param parent menu to add the item to; not <code>null</code>.
     */
    public static void addCopyMenuItem(AbstractHistoryPanel view, @NotNull MenuBuilder parent) {
        // Hidden views contribute no menu item at all, not even a disabled one.
        if (!view.isVisible()) {
            return;
        }

        addCopyItem(view.getSelectionText(), parent, view.getStyledText().getDisplay());
    }

    /**
     * @see #addCopyMenuItem(AbstractHistoryPanel, MenuBuilder)
     */
    public static MenuItemProvider copyMenuCallback(@NotNull AbstractHistoryPanel view) {
        // All arguments except the menu builder are ignored.
        return (viewIndex, offset, root, parentItem) -> {
            addCopyMenuItem(view, parentItem);
        };
    }

    /**
     * @param view view to prepare context menu for; not <code>null</code>.
     * @return a context menu maker that adds the "Copy Selection" item for the specified view's selected text.
     * @see #copyMenuCallback(AbstractHistoryPanel)
     */
    public static MenuItemProvider forView(@NotNull TextView view) {
        return new TextViewCopySelectionMenuProvider(view.getDisplay(), view);
    }

    protected CopySelectionMenuProvider(@NotNull Display display) {
        this.display = display;
    }

    @Override
    public void createMenuItems(int viewIndex, @Nullable Integer entryIndex, @NotNull Menu root, @NotNull MenuBuilder parentItem) {
        // Reads the selection when the menu is built, so the item copies text as it was when the
        // menu opened.
        addCopyItem(selectionText(), parentItem, display);
    }

    private static void addCopyItem(String fromText, @NotNull MenuBuilder into, Display display) {
        MenuAction copySelection = new CopySelectionAction("Copy Selection", fromText, display);
        // The item is still added when there is no selection, but it is disabled.
        copySelection.setEnabledByUser(!TextUtils.isNullOrEmpty(fromText));
        into.addNonDefault(copySelection);
    }
}
