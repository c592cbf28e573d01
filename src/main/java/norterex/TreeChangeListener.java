/*
 * Mirrors model changes into the tree: an inserted child creates an item at its position, a
 * removal drops the node's item, and a change redraws the node. Each handler then calls
 * flushRefreshables to apply pending refreshes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TreeChangeListener implements TreeNodeListener {
    final AbstractNodeTree tree;
    TreeChangeListener(final AbstractNodeTree tree) {
        this.tree = tree;
    }

    @Override
    public void childInserted(@NotNull final TreeNode node, final int position) {
        tree.createItemAt(node, position);
        tree.flushRefreshables();
    }

    @Override
    public void childRemoved(@NotNull final TreeNode node, @NotNull final TreeNode newPP) {
        tree.removeNode(node, newPP);
        tree.flushRefreshables();
    }

    @Override
    public void nodeChanged(@NotNull final TreeNode node) {
        tree.redrawNode(node);
        tree.flushRefreshables();
    }
}
