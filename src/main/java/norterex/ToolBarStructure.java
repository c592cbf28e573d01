/*
 * Persistent model of one toolbar: an ordered list of button and separator items plus visibility
 * and text-below-icon flags, saved and loaded under fixed keys. register binds the type names used
 * in stored data to the three classes and their factories. Editing code rebuilds the list with
 * clearItems and the add methods. Display code replays the list through a visitor into a
 * container, skipping hidden actions when filtered is set.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ToolBarStructure implements Persistable {
    public static void register(DefaultRegistry r) {
        r.register("ToolBarStructure", ToolBarStructure.class, ToolBarStructure::new);
        r.register("ToolBarSeparator", ToolBarSeparatorItem.class, ToolBarSeparatorItem::create);
        r.register("ToolBarButton", ToolBarButtonItem.class, ToolBarButtonItem::create);
    }

    private final List items;
    private boolean visible;
    private boolean textBelowIcon;
    /**
     * Read by ToolBarFilterVisitor: when true, actions whose UI action reports itself not visible
     * are left out of the built toolbar.
     */
    boolean filtered;

    public ToolBarStructure() {
        this.items = new ArrayList();
        // New toolbars start visible with text below icons, and readFrom keeps these values as
        // defaults for absent keys.
        this.visible = true;
        this.textBelowIcon = true;
        this.filtered = false;
    }

    public boolean isTextBelowIcon() {
        return this.textBelowIcon;
    }

    public void setTextBelowIcon(boolean textBelowIcon) {
        this.textBelowIcon = textBelowIcon;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addAction(@NotNull ActionId action) {
        this.addAction(this.items.size(), action);
    }

    /**
     * The index must lie between 0 and the item count, as for List.add, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void addAction(int index, @NotNull ActionId action) {
        this.items.add(index, new ToolBarButtonItem(action));
    }

    public void addSeparator(boolean stretching) {
        this.addSeparator(this.items.size(), stretching);
    }

    public void addSeparator(int index, boolean stretching) {
        this.items.add(index, new ToolBarSeparatorItem(stretching));
    }

    public void addFiltered(@NotNull ToolbarFactory factory, @NotNull ActionLookup filter) {
        // The factory receives the text-below-icon setting and a callback that fills the container
        // it builds.
        factory.buildFor(this.textBelowIcon, (container) -> {
            this.addFiltered(container, filter);
        });
    }

    public void addFiltered(@NotNull ToolbarContainer c, @NotNull ActionLookup filter) {
        this.accept(new ToolBarFilterVisitor(this, c, filter));
    }

    void accept(ToolBarVisitor visitor) {
        Iterator it = this.items.iterator();

        while(it.hasNext()) {
            ToolBarItem item = (ToolBarItem)it.next();
            item.accept(visitor);
        }

    }

    void clearItems() {
        this.items.clear();
    }

    public int indexOfAction(@NotNull ActionId action) {
        for(int i = 0; i < this.items.size(); ++i) {
            ToolBarItem item = (ToolBarItem)this.items.get(i);
            // Only button items can match, and the first match wins. Example: for items [A,
            // separator, B], B gives 2 and an action not present gives -1.
            if (item instanceof ToolBarButtonItem && Objects.equals(((ToolBarButtonItem)item).getAction(), action)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        writer.putList("items", this.items);
        writer.putBoolean("textBelowIcon", this.textBelowIcon);
        writer.putBoolean("visible", this.visible);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        // Items are read into the existing final list rather than replacing it.
        reader.getList("items", this.items);
        this.textBelowIcon = reader.getBoolean("textBelowIcon", this.textBelowIcon);
        this.visible = reader.getBoolean("visible", this.visible);
    }
}
