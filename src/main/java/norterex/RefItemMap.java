/*
 * Maps group keys to lists of items, and allows null as a key. Lists are created lazily by
 * itemsFor, and addRef resets a key to an empty list. itemsSorted returns insertion order for
 * AS_IS groups. Otherwise it returns a sorted read-only copy, using the group's order, or the def
 * argument when the key or its order is null. comparatorFor turns an order into natural name
 * order, reversed-number natural order, or newest-first by timestamp.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefItemMap {
    /**
     * HashMap, so a null GroupItem is a valid key.
     */
    private final Map items = new HashMap();

    public RefItemMap() {
    }

    public String toString() {
        return "size = " + this.items.size();
    }

    public void addRef(@Nullable GroupItem key) {
        // Replaces any list already held for the key, dropping its items.
        this.items.put(key, new ArrayList());
    }

    public void addItem(@Nullable GroupItem key, @NotNull TreeItem2 item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            List list = this.itemsFor(key);
            list.add(item);
        }
    }

    public void removeRef(@Nullable GroupItem key) {
        this.items.remove(key);
    }

    public void addItems(@Nullable GroupItem key, List toAdd) {
        List list = this.itemsFor(key);
        // The list and the new items must each be free of duplicates, and so must their union
        // after adding.
        Assertions.check((new HashSet(list)).size() == list.size());
        Assertions.check((new HashSet(toAdd)).size() == toAdd.size());
        list.addAll(toAdd);
        Assertions.check((new HashSet(list)).size() == list.size());
    }

    @NotNull
    public List itemsSorted(@Nullable GroupItem key, SortOrder def) {
        List result = (List) this.items.get(key);
        // Unknown keys give an immutable empty list rather than null.
        if (result == null) {
            final List empty = Collections.emptyList();
            if (empty == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return empty;
            }
        } else {
            SortOrder order = key != null ? key.sortOrder() : null;
            // Only the group's own order can select AS_IS. An AS_IS passed as def reaches
            // comparatorFor and is sorted by name.
            if (order == SortOrder.AS_IS) {
                return Collections.unmodifiableList(result);
            } else {
                // Sorting works on a copy, so the stored list keeps its insertion order.
                List sorted = Collections.unmodifiableList(CollectionUtils.sortedCopy(result, comparatorFor(order != null ? order : def)));
                if (sorted == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                } else {
                    return sorted;
                }
            }
        }
    }

    public Set refSet() {
        return Collections.unmodifiableSet(this.items.keySet());
    }

    private List itemsFor(@Nullable GroupItem key) {
        List list = (List) this.items.get(key);
        if (list == null) {
            list = new ArrayList();
            this.items.put(key, list);
        }

        return list;
    }

    private static Comparator comparatorFor(SortOrder order) {
        // The flag true asks compareNaturally for the reversed-number variant.
        if (order == SortOrder.BY_NAME_NUMBERS_REVERSED) {
            return (a, b) -> Comparisons.compareNaturally(((TreeItem2) a).name(), ((TreeItem2) b).name(), true);
        } else {
            final Comparator byName = (a, b) -> Comparisons.compareNaturally(((TreeItem2) a).name(), ((TreeItem2) b).name(), false);
            if (order == SortOrder.BY_DATE) {
                // newest first, ties by name
                return (a, b) -> {
                    TreeItem2 first = (TreeItem2) a;
                    TreeItem2 second = (TreeItem2) b;
                    // Negating the comparison puts larger timestamps first: items stamped 200 and
                    // 100 come out as 200, 100.
                    int result = -Comparisons.compareLongs(first.timestamp(), second.timestamp());
                    return result != 0 ? result : byName.compare(first, second);
                };
            } else {
                // BY_NAME, AS_IS and null all end up here.
                return byName;
            }
        }
    }
}
