package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Links a page control and its title to the tree item that selects it.
 */
public final class PageCard {

    final Control control;
    private final String title;
    final TreeItem treeItem;

    PageCard(Control page, String title, TreeItem item) {
        this.control = page;
        this.title = title;
        this.treeItem = item;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the title of the page.
     *
     * @return the title of the page
     */
    @Override
    public String toString() {
        return title;
    }

}
