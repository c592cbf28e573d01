/*
 * A graph colour rule that answers four node questions by casting each node's getRepo() to
 * LogGraphOptions and asking the filter. Related pairs and highlighted refs use the primary check,
 * while same-branch pairs and head refs use the secondary one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates the node and node-pair checks to a {@link NodeFilter} applied to each node's repository value.
 */
public final class NodeFilterRule extends DelegatingGraphColors {

    private final NodeFilter predicate;

    public NodeFilterRule(@NotNull final NodeFilter predicate, @NotNull final GraphConsumer wrapped) {
        super(wrapped);

        this.predicate = predicate;
    }

    /**
     * Returns true only when both nodes are non-null and both pass. A null node gives false, and a
     * repo value that is not a LogGraphOptions throws ClassCastException.
     */
    @Override
    protected boolean isRelatedPair(final CommitGraphNode a, final CommitGraphNode b) {
        return a != null
            && b != null
            && predicate.isPrimaryAllowed((LogGraphOptions)a.getRepo())
            && predicate.isPrimaryAllowed((LogGraphOptions)b.getRepo());
    }

    @Override
    protected boolean isSameBranchPair(final CommitGraphNode a, final CommitGraphNode b) {
        return a != null
            && b != null
            && predicate.isSecondaryAllowed((LogGraphOptions)a.getRepo())
            && predicate.isSecondaryAllowed((LogGraphOptions)b.getRepo());
    }

    @Override
    protected boolean isHighlightedRef(final CommitGraphNode commitGraphNode) {
        return commitGraphNode != null && predicate.isPrimaryAllowed((LogGraphOptions)commitGraphNode.getRepo());
    }

    @Override
    protected boolean isHeadRef(final CommitGraphNode commitGraphNode) {
        return commitGraphNode != null && predicate.isSecondaryAllowed((LogGraphOptions)commitGraphNode.getRepo());
    }

}
