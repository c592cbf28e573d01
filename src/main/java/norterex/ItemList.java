/*
 * Wraps a list and returns the same list instance it was given.
 */
package norterex;

import java.util.List;

public class ItemList {
    private final List items;

    public ItemList(List items) {
        this.items = items;
    }

    public List getItems() {
        return this.items;
    }
}
