/*
 * Wraps a list of ShelfItem objects and answers with their shelf names or the first shelf.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ShelfList {
    /**
     * Shared instance with no shelves.
     */
    public static final ShelfList EMPTY = new ShelfList(Collections.emptyList());
    private final List shelves;

    public ShelfList(@NotNull List shelves) {
        this.shelves = shelves;
    }

    public List getShelfNames() {
        List names = new ArrayList(this.shelves.size());
        // Every element is cast to ShelfItem, and a different element type throws
        // ClassCastException. The names come back in list order.
        for (ShelfItem itm : (List<ShelfItem>) this.shelves) {
            names.add(itm.getShelf().getName());
        }
        return names;
    }

    public boolean hasShelves() {
        return this.shelves.size() > 0;
    }

    @NotNull
    public ShelfItem getFirstShelf() {
        // On an empty list this throws IndexOutOfBoundsException, so check hasShelves first.
        ShelfItem shelfItem = (ShelfItem) this.shelves.get(0);
        return shelfItem;
    }
}
