/*
 * Links nodes to their parents while the nodes arrive in any order. Each node gets an array of
 * parent slots that start as parent keys and are filled with nodes as those keys are added.
 * Children waiting on a key that has not been added yet are kept in pending. Once every slot of a
 * child holds a node, the child is attached to all its parents in slot order and its slots are
 * dropped. createNodes finishes the rest by making nodes from keys that were never added.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ParentLinker implements GraphModel2 {
    private final List nodes = new ArrayList();
    /**
     * Maps each child to its parent slots; an entry is removed once the child is attached.
     */
    private final Map slots = new HashMap();
    private final FileSet pending = FileSet.create();
    private final Map added = new HashMap();

    @Override
    public boolean addNodes(final LogRow node, final TextSource2[] parentKeys, final CancelToken cancelToken) {
        this.nodes.add(node);
        final Object[] parentSlots = new Object[parentKeys.length];
        for (int i = 0; i < parentKeys.length; ++i) {
            final TextSource2 parentKey = parentKeys[i];
            parentSlots[i] = parentKey;
            if (!added.containsKey(parentKey)) {
                pending.put(parentKey, node);
            }
        }
        // Slots must be in the map before the linking below, because tryLink reads them there.
        // Once tryLink completes a child it removes the entry, and the containsKey check then sees
        // that.
        slots.put(node, parentSlots);
        for (final TextSource2 parentKey : parentKeys) {
            if (added.containsKey(parentKey) && slots.containsKey(node)) {
                tryLink(slots, node, (LogRow) added.get(parentKey));
            }
        }
        final TextSource2 key = node.getKey();
        if (key != null) {
            added.put(key, node);
            // Only children added before this node are linked here; later children look it up
            // when they are added.
            for (final LogRow child : (Iterable<LogRow>) pending.get(key)) {
                tryLink(slots, child, node);
            }
            pending.removeAll(key);
        }
        return true;
    }

    @Override
    public int count() {
        return this.nodes.size();
    }

    @Override
    public List getNodes() {
        return this.nodes;
    }

    @Override
    public Set createNodes(final boolean enabled, @NotNull final NodeFactory nodeFactory) {
        if (nodeFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Iterates a copy of the key set because entries are removed inside the loop. Nodes with
        // no parents also sit here, with empty arrays.
        final HashSet<LogRow> set = new HashSet<LogRow>(this.slots.keySet());
        for (final LogRow node : set) {
            final Object[] parentSlots = (Object[]) this.slots.get(node);
            if (parentSlots == null) {
                continue;
            }
            Assertions.check(node.getParents().isEmpty());
            // Parents that were never added are created from their keys.
            for (int i = 0; i < parentSlots.length; ++i) {
                final Object slot = parentSlots[i];
                if (slot instanceof TextSource2) {
                    parentSlots[i] = (Object) nodeFactory.createNode((TextSource2) slot);
                }
            }
            for (final Object parent : parentSlots) {
                node.onAttach((LogRow) parent);
            }
            this.slots.remove(node);
        }
        return Collections.emptySet();
    }

    @Override
    public boolean hasMore() {
        return true;
    }

    // Fills the parent's slot of the child and attaches all parents once every slot is resolved.
    private static void tryLink(final Map map, final LogRow child, final LogRow parent) {
        final Object[] parentSlots = (Object[]) map.get(child);
        // Example: with slots [P1, P2], adding P1 fills slot 0 but leaves P2 a key, so nothing
        // attaches. Adding P2 then fills slot 1 and attaches both. A key listed twice is filled in
        // both slots at once.
        boolean complete = true;
        for (int i = 0; i < parentSlots.length; ++i) {
            final Object slot = parentSlots[i];
            if (slot instanceof TextSource2) {
                if (Objects.equals(slot, parent.getKey())) {
                    parentSlots[i] = (Object) parent;
                } else {
                    complete = false;
                }
            } else {
                Assertions.check(slot instanceof LogRow);
            }
        }
        if (!complete) {
            return;
        }
        for (final Object resolved : parentSlots) {
            child.onAttach((LogRow) resolved);
        }
        map.remove(child);
    }
}
