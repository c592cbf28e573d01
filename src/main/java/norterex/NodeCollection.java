/*
 * Keeps two separate stores of children: a list of items, and an optional map from path names to
 * nodes. Each store has its own lazily built, read-only snapshot. getSortedItems copies the list
 * and getMapValues copies the map values, and each copy is sorted with its own comparator when the
 * sorted flag is set. Any change to the list clears the list snapshot, and any change to the map
 * clears the values snapshot; both snapshots are rebuilt on the next read. Each completed change
 * invalidates the owner, and changes to the map also clear the listener's cache.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection of immediate children managed by a single parent node.
 */
public class NodeCollection {

    @NotNull
    private final ModelNode2 owner;
    @Nullable
    private final ModelNode2 defaultItem;
    /**
     * This list backs getSortedItems and getItemCount, so the count ignores the map.
     */
    @NotNull
    private final List items;
    /**
     * When this is null, key lookups return null and getMapValues returns an empty list.
     */
    @Nullable
    private final Map itemsByKey;
    /**
     * When this is false, both snapshots keep the iteration order of their source.
     */
    private final boolean sorted;
    private final ModelTree listener;

    /**
     * These are cached read-only copies; null means the copy is rebuilt on the next read.
     */
    private List sortedItems;
    private List mapValues;

    NodeCollection(@NotNull ModelNode2 owner, @Nullable ModelNode2 defaultItem, @NotNull List items, @Nullable Map itemsByKey,
                   boolean sorted, ModelTree listener) {
        this.owner = owner;
        this.defaultItem = defaultItem;
        this.items = items;
        this.itemsByKey = itemsByKey;
        this.sorted = sorted;
        this.listener = listener;
    }

    public ModelNode2 getOwner() {
        return owner;
    }

    @Nullable
    public ModelNode2 getDefaultItem() {
        return defaultItem;
    }

    @Nullable
    public ModelNode2 getItemByKey(String key) {
        return itemsByKey != null ? (ModelNode2) itemsByKey.get(key) : null;
    }

    public List getMapValues() {
        ensureMapValues();
        return mapValues;
    }

    public List getSortedItems() {
        ensureSorted();
        return sortedItems;
    }

    public int getItemCount() {
        return items.size();
    }

    public void clearAll() {
        mapValues = null;
        if (itemsByKey != null) {
            // Only the map is emptied here; the list and its snapshot are left as they are.
            itemsByKey.clear();
        }
        owner.invalidate(false);

        listener.clearCache();
    }

    public void clearItems() {
        sortedItems = null;
        items.clear();
        owner.invalidate(false);
    }

    public void removeItem(ModelNode2 node) {
        mapValues = null;
        // The map is keyed by the node's path name; the check expects exactly this node to have
        // been stored under that name.
        final ModelNode2 removed = itemsByKey != null ? (ModelNode2) itemsByKey.remove(node.getPath().getName()) : null;
        Assertions.check(removed == node);

        owner.invalidate(false);

        listener.clearCache();
    }

    public void removeEntry(DatedProjectNode entry) {
        sortedItems = null;
        // Entries are matched by identity, not equals, and only the first match is removed before
        // returning.
        for(int i = 0; i < items.size(); ++i) {
            final DatedProjectNode node = (DatedProjectNode) items.get(i);
            if (node == entry) {
                items.remove(i);
                owner.invalidate(false);
                return;
            }
        }

        // Reaching this line means the entry was not in the list; the list is unchanged, but its
        // snapshot has already been cleared.
        throw new RegistrationException(String.valueOf(entry));
    }

    private void ensureSorted() {
        if (sortedItems != null)
            return;

        // The snapshot is a copy, so later edits to items don't show through it until it is
        // rebuilt.
        sortedItems = new ArrayList(items);

        if (sorted) {
            //noinspection Java8ListSort
            sortedItems.sort(ProjectNodePathComparator.INSTANCE);
        }

        sortedItems = Collections.unmodifiableList(sortedItems);
    }

    private void ensureMapValues() {
        if (mapValues != null)
            return;

        if (itemsByKey == null || itemsByKey.isEmpty()) {
            // An absent or empty map gives the shared empty list, and no sorting is done.
            mapValues = Collections.emptyList();
            return;
        }

        mapValues = new ArrayList(itemsByKey.values());
        if (sorted) {
            //noinspection Java8ListSort
            mapValues.sort(ModelNodePathComparator.INSTANCE);
        }

        mapValues = Collections.unmodifiableList(mapValues);
    }
}
