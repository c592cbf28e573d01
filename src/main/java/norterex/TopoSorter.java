/*
 * Orders commits so each one comes before all of its parents, and uses input position to break
 * ties. It also places a commit before any merge that brings in the commit's first parent as a
 * non-first parent. sort builds a SortNode per commit and adds parent edges, then link adds merge
 * edges unless wouldCycle finds a path back. It then runs topologicalSort and verifies the order
 * with checkOrder. Every parent must be in the input, and a remaining cycle throws after the graph
 * is logged.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

class TopoSorter {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.journal");

    /**
     * Returns a new list and only iterates the input.
     */
    public static List sort(List commits) {
        List nodes = new ArrayList();
        Map nodeByCommit = new HashMap();
        int index = 0;

        SortNode node;
        for(Iterator iterator = commits.iterator(); iterator.hasNext(); nodes.add(node)) {
            CommitEntry commit = (CommitEntry)iterator.next();
            // index is the input position; topologicalSort uses it to emit ready commits in input
            // order.
            node = new SortNode(commit, index++);
            nodeByCommit.put(commit, node);
        }

        FileSet parentIndex = buildParentIndex(commits);
        Iterator nodeIterator = nodes.iterator();

        while(nodeIterator.hasNext()) {
            node = (SortNode)nodeIterator.next();
            Iterator sideIterator = node.commit.getEdges().iterator();

            while(sideIterator.hasNext()) {
                BlockSplit parentSide = (BlockSplit)sideIterator.next();
                // Every parent of every commit must be in the list; otherwise checkNotNull fails
                // here.
                SortNode parentNode = (SortNode)Assertions.checkNotNull(nodeByCommit.get(parentSide.getFirst()));
                // Edges run from a commit to its parent: children holds nodes that must come
                // later, which puts commits ahead of their parents.
                addEdge(node, parentNode);
            }
        }

        // Runs only after all parent edges exist, because link asserts each node already has one
        // and wouldCycle walks them.
        nodeIterator = nodes.iterator();

        while(nodeIterator.hasNext()) {
            node = (SortNode)nodeIterator.next();
            link(node, nodeByCommit, parentIndex);
        }

        List sortedNodes = topologicalSort(nodes, commits);
        ArrayList sortedCommits = new ArrayList();
        Iterator sortedIterator = sortedNodes.iterator();

        while(sortedIterator.hasNext()) {
            SortNode sortedNode = (SortNode)sortedIterator.next();
            sortedCommits.add(sortedNode.commit);
        }

        Assertions.check((new HashSet(sortedCommits)).equals(new HashSet(commits)));
        // false makes a parent that is absent from the list fail the check instead of being
        // skipped.
        checkOrder(sortedCommits, false);
        return sortedCommits;
    }

    /**
     * Asserts that each commit sits at a smaller position than each of its parents; with
     * ignoreMissingParents, parents absent from the list are skipped.
     */
    private static void checkOrder(List commits, boolean ignoreMissingParents) {
        Map positionByCommit = new HashMap();

        for(int position = 0; position < commits.size(); ++position) {
            positionByCommit.put((CommitEntry)commits.get(position), position);
        }

        Iterator commitIterator = commits.iterator();

        while(commitIterator.hasNext()) {
            CommitEntry commit = (CommitEntry)commitIterator.next();
            Iterator sideIterator = commit.getEdges().iterator();

            while(sideIterator.hasNext()) {
                BlockSplit parentSide = (BlockSplit)sideIterator.next();
                Integer parentPosition = (Integer)positionByCommit.get(parentSide.getFirst());
                if (parentPosition != null || !ignoreMissingParents) {
                    Assertions.check((Integer)positionByCommit.get(commit) < Assertions.checkNotNull(parentPosition));
                }
            }
        }

    }

    /**
     * Example: C has first parent P, and M has parents X and P. parentIndex maps P to [M], so C
     * gets an edge to M and is listed before M.
     */
    private static void link(SortNode node, Map nodeByCommit, FileSet parentIndex) {
        List parentSides = node.commit.getEdges();
        if (parentSides.size() > 0) {
            Iterator iterator = parentIndex.get((CommitEntry)((BlockSplit)parentSides.get(0)).getFirst()).iterator();

            while(iterator.hasNext()) {
                CommitEntry mergeCommit = (CommitEntry)iterator.next();
                SortNode mergeNode = (SortNode)Assertions.checkNotNull(nodeByCommit.get(mergeCommit));
                // Holds because the edge to the first parent was added in sort's first pass.
                Assertions.check(node.children.size() >= 1);
                // If mergeNode can already reach node, the new edge would close a loop. The break
                // then also skips this node's remaining merges.
                if (wouldCycle(node, mergeNode)) {
                    LOG.warn("Won't link " + node.commit.getShortName() + " to " + mergeNode.commit.getSummary() + ", because of cycle.");
                    break;
                }

                addEdge(node, mergeNode);
            }

        }
    }

    /**
     * Breadth-first search from target along children edges. It returns true when source is
     * reachable, including when target is source.
     */
    private static boolean wouldCycle(SortNode source, SortNode target) {
        List queue = new LinkedList();
        queue.add(target);
        HashSet visited = new HashSet();

        while(!queue.isEmpty()) {
            SortNode current = (SortNode)queue.remove(0);
            if (current == source) {
                return true;
            }

            Iterator iterator = current.children.iterator();

            while(iterator.hasNext()) {
                SortNode next = (SortNode)iterator.next();
                // visited stops re-queuing nodes reached by several paths, so each node is
                // expanded at most once.
                if (visited.add(next)) {
                    queue.add(next);
                }
            }
        }

        return false;
    }

    // Maps each non-first parent to the commits that merge it.
    @NotNull
    private static FileSet buildParentIndex(List commits) {
        FileSet parentIndex = FileSet.create();
        Iterator iterator = commits.iterator();

        while(iterator.hasNext()) {
            CommitEntry commit = (CommitEntry)iterator.next();
            List parentSides = commit.getEdges();

            // Starts at 1 to skip the first parent; commits with one parent or none add nothing.
            for(int sideIndex = 1; sideIndex < parentSides.size(); ++sideIndex) {
                parentIndex.put(((BlockSplit)parentSides.get(sideIndex)).getFirst(), commit);
            }
        }

        return parentIndex;
    }

    /**
     * Kahn's algorithm: repeatedly emits a node with no remaining incoming edges, then removes its
     * outgoing edges.
     */
    private static List topologicalSort(List nodes, List originalCommitList) {
        FileSet incoming = FileSet.create();
        FileSet outgoing = FileSet.create();
        Iterator nodeIterator = nodes.iterator();

        while(nodeIterator.hasNext()) {
            SortNode node = (SortNode)nodeIterator.next();
            // Registers the node as a key, so nodes without incoming edges still show up in keySet
            // below.
            incoming.add(node);
            Iterator childIterator = node.children.iterator();

            while(childIterator.hasNext()) {
                SortNode child = (SortNode)childIterator.next();
                outgoing.put(node, child);
                incoming.put(child, node);
            }
        }

        // Among nodes free to go next, the one earliest in the input is emitted first. Indexes are
        // unique, so a zero result means the same node, which the debug check asserts.
        TreeSet sortedSet = new TreeSet(new java.util.Comparator<SortNode>() {
            @Override
            public int compare(SortNode o1, SortNode o2) {
                int result = Integer.compare(o1.index, o2.index);
                if (result == 0 && (Debug.isDebugMenuEnabled() || Debug.VERBOSE)) {
                    Assertions.check(o1 == o2);
                }
                return result;
            }
        });
        nodeIterator = incoming.keySet().iterator();

        while(nodeIterator.hasNext()) {
            SortNode node = (SortNode)nodeIterator.next();
            if (incoming.get(node).isEmpty()) {
                sortedSet.add(node);
            }
        }

        ArrayList sortedNodes = new ArrayList();

        while(!sortedSet.isEmpty()) {
            Iterator setIterator = sortedSet.iterator();
            SortNode current = (SortNode)setIterator.next();
            setIterator.remove();
            sortedNodes.add(current);
            // Copied because outgoing is modified while the targets are walked.
            ArrayList targets = new ArrayList(outgoing.get(current));
            Iterator targetIterator = targets.iterator();

            while(targetIterator.hasNext()) {
                SortNode target = (SortNode)targetIterator.next();
                incoming.remove(target, current);
                outgoing.remove(current, target);
                if (incoming.get(target).isEmpty()) {
                    sortedSet.add(target);
                }
            }
        }

        // Fewer emitted nodes than created means some nodes kept incoming edges, that is a cycle.
        // The graph is logged before the exception reports both counts.
        if (sortedNodes.size() != nodes.size()) {
            LOG.error("Before sorting:");
            Iterator iterator = nodes.iterator();

            while(iterator.hasNext()) {
                SortNode node = (SortNode)iterator.next();
                LOG.error(node);
            }

            LOG.error("After sorting:");
            iterator = sortedNodes.iterator();

            while(iterator.hasNext()) {
                SortNode node = (SortNode)iterator.next();
                LOG.error(node);
            }

            LOG.error("Entries: ");
            iterator = originalCommitList.iterator();

            while(iterator.hasNext()) {
                CommitEntry commit = (CommitEntry)iterator.next();
                LOG.error(commit + " " + commit.getEdges());
            }

            LOG.error("Nodes: ");
            iterator = nodes.iterator();

            while(iterator.hasNext()) {
                SortNode node = (SortNode)iterator.next();
                LOG.error(node);
                LOG.error("  " + node.parents);
                LOG.error("  " + node.children);
            }

            throw new AssertFailedException(sortedNodes.size() + " " + nodes.size());
        } else {
            return sortedNodes;
        }
    }

    private static void addEdge(SortNode from, SortNode to) {
        // An edge added twice, for example by a repeated parent or by link, is stored once. The
        // check asserts that the parents list mirrors children.
        boolean alreadyLinked = from.children.contains(to);
        Assertions.check(alreadyLinked == to.parents.contains(from));
        if (!alreadyLinked) {
            from.children.add(to);
            to.parents.add(from);
        }

    }
}
