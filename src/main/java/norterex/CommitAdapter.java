/*
 * Adapts CommitEntry to ItemLookup by returning the commit's graph node, its parents, and its time
 * boxed as a Long.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommitAdapter implements ItemLookup<CommitEntry> {
    public CommitAdapter() {
    }

    @NotNull
    public GraphNode2 find(CommitEntry commit) {
        return commit.getNode();
    }

    public List getParents(CommitEntry commit) {
        // Each parent is the first element of one edge, in getEdges order; a commit with no edges
        // yields an empty list.
        List parentIds = new ArrayList();
        Iterator iterator = commit.getEdges().iterator();

        while(iterator.hasNext()) {
            BlockSplit parentSide = (BlockSplit)iterator.next();
            parentIds.add(parentSide.getFirst());
        }

        return parentIds;
    }

    public Long getTimestamp(CommitEntry commit) {
        return new Long(commit.getTime());
    }
}
