/*
 * Computes, for each given commit, which graph rows are reachable through its parents, stored as a
 * BitSet indexed by row rank. create first bounds the ranks with a breadth-first walk (maxIndex),
 * seeds one set per start row, then sweeps ranks upward and copies each child's membership to its
 * parents. isReachable then looks up the target row's rank in the source commit's set, and commits
 * without a row get an empty set.
 */
package norterex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Determines a set of reachable commits for given commits.
 */
public final class CommitReachability {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log");

    @NotNull
    public static CommitReachability create(@NotNull final Set<? extends TextSource2> commits, @NotNull final AbstractGraph items, boolean firstParentOnly) {
        Set<LogRow> nodes = new HashSet<>();
        Map<TextSource2, BitSet> bitSets = new HashMap<>();
        // Every commit gets an entry in bitSets: found rows are seeded below, and unknown commits
        // keep an empty set, so isReachable from them answers false instead of failing the lookup.
        for (final TextSource2 comparator : commits) {
            Assertions.checkNotNull(comparator);
            final LogRow target = items.getNode(comparator);
            if(target != null) {
                nodes.add(target);
            } else {
                LOG.warn("No node found for commit "+comparator+".");
                bitSets.put(comparator, new BitSet());
            }
        }

        // The result is -1 when no start node was found; then only the empty sets are returned.
        final int maxIndex = maxIndex(nodes);
        if(maxIndex == -1) {
            CommitReachability result = new CommitReachability(bitSets, items);
            if(result == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            }
            return result;
        }

        // Slot r holds the node of rank r once it is known; start nodes are placed now, and
        // parents are filled in during the sweep before their rank is reached.
        final LogNode[] commitsByLongIndex = new LogNode[maxIndex +1];
        for (final LogNode node : nodes) {
            final TextSource2 comparator = node.getKey();
            Assertions.checkNotNull(comparator);
            commitsByLongIndex[node.getRank()] = node;
            // Each start set begins with only its own rank; bit r set in a commit's BitSet means
            // the node of rank r is reachable from that commit.
            final BitSet set = new BitSet(maxIndex +1);
            bitSets.put(comparator, set);
            set.set(node.getRank());
        }

        // Snapshot of every set, including the empty ones, so the sweep tests each set directly
        // instead of going through the map.
        BitSet[] sets = bitSets.values().toArray(new BitSet[bitSets.values().size()]);

        final int end = commitsByLongIndex.length;
        // The sweep relies on a parent having a higher rank than its child, since a node's bits
        // are pushed to its parents only when its own rank is visited. Example: A(0)->C(1)->D(3)
        // and B(2)->D give A={0}, then {0,1}, then {0,1,3}, and B={2}, then {2,3}.
        for (int index = 0; index < end; index++) {
            final LogNode node = commitsByLongIndex[index];
            if (node != null) {
                final Iterator<LogNode> parents = node.getParents().iterator();
                // with firstParentOnly, only the first parent is followed
                for (boolean merge = true; parents.hasNext() && merge; merge = !firstParentOnly) {
                    LogNode parent = parents.next();
                    // Extended nodes are not propagated through, matching maxIndex, which also
                    // counts them only as start nodes.
                    if(!parent.isExtended()) {
                        final int parentIndex = parent.getRank();
                        commitsByLongIndex[parentIndex] = parent;
                        // Any set that already holds the child also gets the parent, so
                        // reachability crosses each edge in one step.
                        for (BitSet set : sets) {
                            if (set.get(node.getRank())) {
                                set.set(parentIndex);
                            }
                        }
                    }
                }
            }
        }

        CommitReachability result = new CommitReachability(bitSets, items);
        if(result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    private final Map<TextSource2, BitSet> bitSets;
    private final AbstractGraph nodeIndex;

    private CommitReachability(Map<TextSource2, BitSet> bitSets, AbstractGraph nodeIndex) {
        this.bitSets = bitSets;
        this.nodeIndex = nodeIndex;
    }

    /**
     * from must be one of the commits passed to create, because its set is looked up with no
     * fallback; a target with no row, or a row with no comparator, counts as unreachable.
     */
    public boolean isReachable(@NotNull final TextSource2 from, final TextSource2 to) {
        if (from == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        LogRow target = nodeIndex.getNode(to);
        if(target == null || target.getComparator() == null) {
            return false;
        }
        BitSet bitSet = bitSets.get(from);
        Assertions.checkNotNull(bitSet);
        // BitSet.get returns false for ranks past the set's length, so rows beyond the sweep read
        // as unreachable.
        return bitSet.get(target.getRank());
    }

    /**
     * Breadth-first walk over the start nodes and their non-extended ancestors returning the highest
     * rank found, or -1 if none; the visited set keeps shared ancestors from being walked twice.
     */
    private static int maxIndex(final Collection<? extends LogNode> nodes) {
        int maxIndex = -1;
        List<LogNode> unvisited = new ArrayList<>(nodes);
        Set<LogNode> visited = new HashSet<>();
        while(!unvisited.isEmpty()) {
            LogNode current = unvisited.remove(0);
            // Extended rows are skipped unless they are start nodes themselves.
            if(visited.contains(current) || (current.isExtended() && !nodes.contains(current))) {
                continue;
            }
            visited.add(current);
            unvisited.addAll(current.getParents());
            final int longIndex = current.getRank();
            maxIndex = Math.max(maxIndex, longIndex);
        }
        return maxIndex;
    }

}
