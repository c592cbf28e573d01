/*
 * Loads a repository's commit graph. buildTree maps each branch tip commit to its branch name, and
 * applyTree feeds those tips to the CommitGraphCache before GraphWalker walks from the given
 * start. GraphNodeProcessor fills the node map and the node list during that walk. sortNodes later
 * orders the nodes once, assigns lanes and publishes the result under this object's monitor, while
 * a separate lock keeps two sorts from running at once.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

public class GraphLoader {
    /**
     * Null repository throws IllegalArgumentException. A branch whose commit lookup returns null
     * fails the checkNotNull assertion.
     */
    public static FileSet buildTree(@NotNull GitRepository repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final FileSet tree = FileSet.create();
        final RefSource refs = RefSource.open(repository.getRepository(), true);
        for (BranchName name : refs.branchNames()) {
            final ObjectId id = ObjectIds.toObjectId(Assertions.checkNotNull(refs.getCommit(name)));
            tree.put(id, name);
        }
        return tree;
    }

    public static void applyTree(@NotNull CommitGraphCache processor, final GitRepository repository,
                                 final FileSet tree) {
        if (processor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final GitRepository2 repo = repository.getRepository();
        // Only the tree's commit ids are passed; the supplier always returns the same repository,
        // and progress goes to a dummy listener.
        processor.visitCollection(tree.keySet(), () -> repo, ProgressListener5.DUMMY);
    }

    /**
     * Non-empty refs are sorted with BranchFirstComparator and turned into list items carrying
     * head and meta flags, then into rows using the tracking data. An empty set clears both
     * relation lists.
     */
    public static void fillSelection(final AbstractNode commitNode, final Set refs,
                                     final BranchTracking tracking) {
        if (refs.size() > 0) {
            final List items = new ArrayList();
            for (final BranchName ref : (List<BranchName>) CollectionUtils.sortedCopy(refs, BranchFirstComparator.INSTANCE)) {
                items.add(new BranchListItem(ref, commitNode.getComparator(), ref.isHead(),
                        BranchName.isMeta(ref), true));
            }
            commitNode.setRelations(items, RefRowBuilder.buildRows(items, tracking, null));
        } else {
            commitNode.setRelations(Collections.emptyList(), Collections.emptyList());
        }
    }

    /**
     * Order matters: the branch tips are applied to the processor before the walker is built on
     * it. The walk starts only from textSource, and its results land in nodes and nodeList.
     */
    public static GraphLoader load(final CommitGraphCache processor, final TextSource2 textSource,
                                   final ChainLink tagSource, final Map map,
                                   @NotNull final RepositoryHandle repositoryHandle) {
        final Map nodes = new HashMap();
        final GitRepository repository = repositoryHandle.getRepository();
        final FileSet tree = buildTree(repository);
        applyTree(processor, repository, tree);
        final BranchTracking tracking = BranchTrackingLoader.loadTracking(repository.getRepository());
        final List nodeList = new ArrayList();
        final ShallowCommitSet baseData = ShallowCommitSet.fromRepository(repository.getRepository());
        new GraphWalker(processor, baseData).visitWithShallow(
                Collections.singleton(textSource),
                new GraphNodeProcessor(map, nodes, tagSource, nodeList, tree, tracking));
        return new GraphLoader(nodes, nodeList);
    }

    /**
     * Lock object that serializes sortNodes; the object's own monitor guards sortedNodes.
     */
    private final Object nodes = new Object();
    private final Map nodeMap;
    private final List nodeList;
    /**
     * Null until sortNodes finishes, so getSortedNodes returns null before that.
     */
    private List sortedNodes;

    public GraphLoader(final Map nodeMap, final List nodeList) {
        this.nodeMap = nodeMap;
        this.nodeList = nodeList;
    }

    public List getNodes() {
        // Read-only view; later additions to the backing list show through it.
        return Collections.unmodifiableList(this.nodeList);
    }

    public synchronized List getSortedNodes() {
        return this.sortedNodes;
    }

    /**
     * Runs at most one full sort; calls after the first one return early. The costly time sort,
     * initContext and graph ordering happen outside the object's monitor, so getSortedNodes is not
     * blocked during them.
     */
    public void sortNodes() {
        synchronized (this.nodes) {
            synchronized (this) {
                if (this.sortedNodes != null) {
                    return;
                }
            }
            final List sorted = CollectionUtils.sortedCopy(this.nodeMap.values(),
                    (Comparator<DetailsNode>) (x0, x1) -> Long.compare(x0.getCommitTime(), x1.getCommitTime()));
            for (final AbstractCommitNode abstractCommitNode : (List<AbstractCommitNode>) sorted) {
                abstractCommitNode.initContext();
            }
            List list = ListOrdering.sortByGraph(sorted, Positions.create(),
                    ConnectorSettings.fromProperties(), Collections.emptySet());
            // Publishing and lane assignment share one synchronized block, so a getSortedNodes
            // caller never sees the list before its lanes are assigned.
            synchronized (this) {
                this.sortedNodes = Collections.unmodifiableList(list);
                List holders = new ArrayList();
                for (final AbstractCommitNode node : (List<AbstractCommitNode>) list) {
                    // Each holder reports the node's index as it stands when the lanes are
                    // assigned.
                    holders.add((GraphNodeHolder) node::getIndex);
                }
                new LaneAssigner(new GraphNodeAdapter(Collections.emptySet())).assignLanes(holders);
            }
        }
    }

    /**
     * Returns the cached node for the key, creating and storing one with tagSource on the first
     * request, so repeated keys share one node. A null key throws IllegalArgumentException.
     */
    static DetailsNode getOrCreateNode(@NotNull final TextSource2 key,
                                       final Map map, final ChainLink tagSource) {
        if (key == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        DetailsNode node = (DetailsNode) map.get(key);
        if (node == null) {
            node = new DetailsNode(key, tagSource);
            map.put(key, node);
        }
        return node;
    }
}
