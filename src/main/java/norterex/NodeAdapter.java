/*
 * Adapts LogRow nodes to the ItemLookup calls of the lane assigner. Each Object-typed method casts
 * its argument to LogRow and forwards to a typed helper. The timestamp is the node's commit time,
 * and find returns the node's index as its GraphNode2.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class NodeAdapter implements ItemLookup {
    final BranchColorizer owner;

    NodeAdapter(final BranchColorizer owner) {
        this.owner = owner;
    }

    @NotNull
    public GraphNode2 getStyle(final LogRow node) {
        // A null index throws IllegalStateException instead of being returned.
        final CommitGraphNode graphNode = node.getIndex();
        if (graphNode == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return graphNode;
    }

    public List getParents(final LogRow node) {
        return node.getParents();
    }

    public Long getIdOf(final LogRow node) {
        return node.getCommitTime();
    }

    @Override
    public Long getTimestamp(final Object item) {
        // The item must be a LogRow, or the cast throws.
        return this.getIdOf((LogRow) item);
    }

    @Override
    public List getParents(final Object item) {
        return this.getParents((LogRow) item);
    }

    @Override
    @NotNull
    public GraphNode2 find(final Object item) {
        final GraphNode2 style = this.getStyle((LogRow) item);
        if (style == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return style;
    }
}
