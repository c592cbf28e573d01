/*
 * Walks a model subtree and gives each visited node that has no state yet a default tracked state,
 * built from the node's path made relative to the root's node context ref. Descent always
 * continues below the root, but stops at any other node already marked modified; afterVisit only
 * checks its argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DefaultTrackedStateVisitor implements NodeVisitor {
    final ModelNode2 root;
    final int depth;

    DefaultTrackedStateVisitor(ModelNode2 root, int depth) {
        this.root = root;
        this.depth = depth;
    }

    @Override
    public VisitResult visit(@NotNull NodeCollection children) {
        if (children == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            ModelNode2 node = children.getOwner();
            if (!node.hasState()) {
                UnixPath key = node.getPath();
                NodeContext context = this.root.getState().getNodeContext();
                UnixPath relPath = Assertions.checkNotNull(key.relativeTo(context.getRef()));
                // Path and relative path are each passed twice, and the node starts as TRACKED
                // with both reach kinds set to NONE.
                node.setState(new ProjectNodeImpl(key, relPath, relPath, key, context, FileStatus6.TRACKED, ReachKind.NONE, ReachKind.NONE, false, this.depth));
            }

            return node != this.root && node.isModified() ? VisitResult.SKIP : VisitResult.RECURSE;
        }
    }

    @Override
    public void afterVisit(@NotNull NodeCollection children) {
        if (children == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
    }
}
