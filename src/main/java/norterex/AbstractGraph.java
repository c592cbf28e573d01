/*
 * Holds a graph's node list, a map from each node's key to its node, and the refs given at
 * construction. Subclasses load nodes through setNodes. It first checks that ranks rise strictly
 * along the list and that each parent links back to its child, then swaps in the list, rebuilds
 * the map and raises the version. Static helpers number nodes and check a list for duplicates. The
 * flags and limit are fixed when the graph is built and are only reported back.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractGraph {
    public static final boolean assertionsEnabled;
    private final Map nodesByKey;
    private final Set keys;
    private final boolean simplified;
    private final boolean boundary;
    private final boolean linear;
    private final int limit;
    private List nodes;
    private int version;

    // Numbers the nodes in list order; extended parents are numbered after all listed nodes.
    protected static void assignIndexes(final List list, final boolean initContexts) {
        int position = 0;
        // Each extended parent is kept once, in order of first sight. With list [A, B], where A
        // has extended parent X and B has X and Y, A gets 0, B gets 1, X gets 2 and Y gets 3.
        final List<LogRow> extendedParents = new ArrayList<LogRow>();
        for (final LogRow itemNode : (Iterable<LogRow>) list) {
            itemNode.setPosition(position++);
            if (initContexts) {
                itemNode.initContext();
            }
            for (final LogRow parent : (List<LogRow>) itemNode.getParents()) {
                if (parent.isExtended() && !extendedParents.contains(parent)) {
                    extendedParents.add(parent);
                }
            }
        }
        for (final LogRow extendedParent : extendedParents) {
            extendedParent.setPosition(position++);
            if (initContexts) {
                extendedParent.initContext();
            }
        }
    }

    /**
     * set.add returns false for a node already seen, so any duplicate in the list fails the check.
     */
    public static void checkUnique(final List list) {
        final HashSet<LogRow> set = new HashSet<LogRow>();
        final Iterator<LogRow> iterator = (Iterator<LogRow>) list.iterator();
        while (iterator.hasNext()) {
            Assertions.check(set.add(iterator.next()));
        }
    }

    protected static void checkOrder(final List list) {
        // Starts at the lowest int, so the first node passes unless its rank is exactly that
        // value.
        long previousRank = -2147483648L;
        for (final LogRow itemNode : (Iterable<LogRow>) list) {
            final int rank = itemNode.getRank();
            Assertions.check((long) rank > previousRank);
            previousRank = rank;
            final Iterator<LogRow> parents = (Iterator<LogRow>) itemNode.getParents().iterator();
            while (parents.hasNext()) {
                final LogRow parent = parents.next();
                Assertions.check(parent.getChildren().contains(itemNode));
                // A parent must rank above its child, so children come before their parents in the
                // list.
                Assertions.check(parent.getRank() > rank);
            }
        }
    }

    static {
        // The default handed to the property lookup is the opposite of the debug-menu state.
        assertionsEnabled = SystemProps.getBooleanProperty("log.graph.assertions", !Debug.isDebugMenuEnabled());
    }

    protected AbstractGraph(final Set refs, final boolean simplified, final boolean boundary, final boolean linear, final int limit) {
        this.nodesByKey = new HashMap();
        // Copies refs, so later changes to the caller's set don't alter containsRef or getRefs.
        this.keys = new HashSet(refs);
        this.simplified = simplified;
        this.boundary = boundary;
        this.linear = linear;
        this.limit = limit;
    }

    public boolean isLoaded() {
        return this.nodes != null;
    }

    public final List getNodes() {
        // Needs setNodes first, because copying a null list throws; the copy keeps callers from
        // changing the stored list.
        return new ArrayList(this.nodes);
    }

    public final LogRow getNode(final TextSource2 key) {
        return (LogRow) this.nodesByKey.get(key);
    }

    public final boolean isSimplified() {
        return this.simplified;
    }

    public final int getNodeCount() {
        return (this.nodes != null) ? this.nodes.size() : 0;
    }

    public int getLimit() {
        return this.limit;
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean isBoundary() {
        return this.boundary;
    }

    public boolean isLinear() {
        return this.linear;
    }

    public final boolean containsRef(final TitledEntry ref) {
        return this.keys.contains(ref);
    }

    public final Set getRefs() {
        return new HashSet(this.keys);
    }

    protected final void setNodes(final List nodes) {
        // Validation runs before any field changes. The map is then rebuilt from scratch, so a
        // later node with a repeated key replaces an earlier one in getNode.
        checkOrder(nodes);
        this.nodes = nodes;
        this.nodesByKey.clear();
        for (final LogRow itemNode : (List<LogRow>) nodes) {
            this.nodesByKey.put(itemNode.getKey(), itemNode);
        }
        // Rises on every load, so callers can compare versions to notice a new node list.
        ++this.version;
    }
}
