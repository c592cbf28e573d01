package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * A color scheme of the commit graph that highlights a part of the graph: commits and connectors
 * that the subclass does not count as related are painted disabled, and those it counts as the
 * secondary set are painted highlighted; everything else is left to the wrapped scheme.
 */
public abstract class DelegatingGraphColors extends ColorProviderWrapper {
    protected DelegatingGraphColors(@NotNull GraphConsumer delegate) {
        super(delegate);
    }

    /** Whether the connector between the two nodes is painted enabled. */
    protected abstract boolean isRelatedPair(CommitGraphNode a, CommitGraphNode b);

    /** Whether the connector between the two nodes is painted highlighted. */
    protected abstract boolean isSameBranchPair(CommitGraphNode a, CommitGraphNode b);

    /** Whether the commit is painted enabled. */
    protected abstract boolean isHighlightedRef(CommitGraphNode node);

    /** Whether the commit is painted highlighted. */
    protected abstract boolean isHeadRef(CommitGraphNode node);

    @Override
    public void paint(GraphEdge connector, List nodes, boolean override, boolean enabled, CommitDotStyleSink sink) {
        CommitGraphNode start = (CommitGraphNode) connector.getStartNode();
        CommitGraphNode end = (CommitGraphNode) connector.getEndNode();
        super.paint(connector, nodes, override || isSameBranchPair(start, end), enabled && isRelatedPair(start, end), sink);
    }

    @Override
    @NotNull
    public Color getBranchColor(@NotNull CommitGraphNode node, boolean hover, boolean enabled) {
        return super.getBranchColor(node, hover || isHeadRef(node), enabled && isHighlightedRef(node));
    }
}
