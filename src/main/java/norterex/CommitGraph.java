/*
 * Builds the commit graph from a map of commit snapshots keyed by id, keeping one CommitItem per
 * id. build first links each node to its parents. It then loads the parent-to-children tree,
 * applies it to the cache and computes reachable refs. Last, it fills each node's selection from
 * those refs and the branch tracking. The constructor shared by build and empty sorts the nodes by
 * commit time and initialises each one. It then orders them by graph and assigns lanes, so a graph
 * is fully laid out once created.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** A graph of commit nodes. */
public class CommitGraph {

    /**
     * Maps each commit id to its single CommitItem; filled only by getOrCreateNode during build.
     */
    private final Map entries;
    private final List sortedNodes;

    /**
     * Returns an empty graph.
     *
     * @return the graph
     */
    @NotNull
    public static CommitGraph empty() {
        Map entries = new HashMap();
        return new CommitGraph(entries);
    }

    /**
     * Builds a graph from a set of commit snapshots.
     *
     * @param snapshots the commit snapshots to include in the graph
     * @param handle the repository handle
     * @return the graph
     */
    @NotNull
    public static CommitGraph build(Map snapshots, @NotNull ChainLink root,
            @NotNull CommitGraphCache source, @NotNull RepositoryHandle handle) {

        Map entries = new HashMap();
        for (Iterator iter = snapshots.keySet().iterator(); iter.hasNext();) {
            TextSource2 key = (TextSource2) iter.next();
            CommitSnapshot snapshot = (CommitSnapshot) snapshots.get(key);
            CommitItem node = getOrCreateNode(snapshot, entries, root);
            TextSource2[] changes = snapshot.getParents();
            for (int i = 0; i < changes.length; i++) {
                // Every parent id must also be a key of the snapshot map, and each parent must be
                // strictly older than its child, which the next check enforces.
                CommitSnapshot change = (CommitSnapshot) snapshots.get(changes[i]);
                Assertions.check(snapshot.getTime() > change.getTime());
                // getOrCreateNode returns the node already made for a parent, so a commit that is
                // both a key and a parent gets one shared node.
                node.addParent(getOrCreateNode(change, entries, root));
            }
        }

        GitRepository repo = handle.getRepository();
        FileSet parentToChildren = GraphLoader.buildTree(repo);
        GraphLoader.applyTree(source, repo, parentToChildren);

        BranchTracking tracking = BranchTrackingLoader.loadTracking(repo.getRepository());
        Set keys = snapshots.keySet();
        ShallowCommitSet index = ShallowCommitSet.fromRepository(repo.getRepository());
        // For each snapshot key, collects the refs that can reach it, walking the tree with the
        // shallow-commit index.
        FileSet mentionsFor = Reachability.computeReachableRefs(keys, parentToChildren, new GraphWalker(source, index));
        for (Iterator iter = entries.keySet().iterator(); iter.hasNext();) {
            TextSource2 key = (TextSource2) iter.next();
            CommitItem node = (CommitItem) entries.get(key);
            // Each node receives only the refs computed for its own id, along with the shared
            // branch tracking.
            GraphLoader.fillSelection(node, mentionsFor.get(key), tracking);
        }

        return new CommitGraph(entries);
    }

    private CommitGraph(Map entries) {
        this.entries = entries;
        // Sorts ascending by commit time, so nodes are initialised from oldest to newest before
        // the graph ordering runs.
        List list = CollectionUtils.sortedCopy(entries.values(),
                (Comparator<CommitItem>) (x, y) -> Long.compare(x.getCommitTime(), y.getCommitTime()));
        for (Iterator iter = list.iterator(); iter.hasNext();){
            AbstractCommitNode node = (AbstractCommitNode) iter.next();
            node.initContext();
        }

        // An empty graph skips the graph ordering and keeps an immutable empty list.
        if (list.size() > 0) {
            Positions name = Positions.create();
            sortedNodes = Collections.unmodifiableList(ListOrdering.sortByGraph(list, name, ConnectorSettings.fromProperties(), Collections.emptySet()));
        } else {
            sortedNodes = Collections.emptyList();
        }

        List holders = new ArrayList();
        for (Iterator iter = sortedNodes.iterator(); iter.hasNext();) {
            AbstractCommitNode node = (AbstractCommitNode) iter.next();
            // Each holder exposes only the node's index to the lane assigner, taken from the
            // method reference at the moment it is read.
            holders.add((GraphNodeHolder) node::getIndex);
        }
        new LaneAssigner(new GraphNodeAdapter(Collections.emptySet())).assignLanes(holders);
    }

    public Set getNodeSet() {
        // Returns a fresh set on every call, so changing it leaves the graph's entries untouched.
        return new HashSet(entries.values());
    }

    public List getSortedNodes() {
        return sortedNodes;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    private static CommitItem getOrCreateNode(CommitSnapshot snapshot, Map entries, ChainLink root) {
        CommitItem node = (CommitItem) entries.get(snapshot.getId());
        if (node == null) {
            node = new CommitItem(snapshot, root);
            // The stored value falls as the time rises: times 1000 and 2000 give MAX-1000 and
            // MAX-2000, so the newer commit gets the smaller value.
            long sortValue = Long.MAX_VALUE - snapshot.getTime();
            node.setLastModified(sortValue);
            entries.put(snapshot.getId(), node);
        }

        return node;
    }
}
