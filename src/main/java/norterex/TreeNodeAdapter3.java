/*
 * Adapts a RepositoryNodePainter to TooltipProvider for the view's tree nodes by forwarding each
 * call to the painter.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TreeNodeAdapter3
        implements TooltipProvider<RepositoryTreeNode> {

    final RepositoryNodePainter painter;
    final RepositoryTreeView view;
    final boolean showPath;

    TreeNodeAdapter3(RepositoryTreeView parent, RepositoryNodePainter nodeRenderer, boolean showPaths) {
        this.view = parent;
        this.painter = nodeRenderer;
        this.showPath = showPaths;
    }

    @Nullable
    @Override
    public Drawable getTooltipValue(RepositoryTreeNode treeNode4, NodeCommand indexedColumn) {
        // The painter's style lookup is returned as is, including null.
        return this.painter.resolveStyle(treeNode4, indexedColumn);
    }

    @Override
    public void fillTooltip(RepositoryTreeNode treeNode4, NodeCommand indexedIndexedColumn, TextAttributes style) {
        // Passes the view's live openNodes map, not a copy, together with the showPath flag fixed
        // at construction.
        this.painter.paintNode(treeNode4, indexedIndexedColumn, style, this.view.openNodes, this.showPath);
    }

    @Override
    public void showTooltip(RepositoryTreeNode treeNode4, TextAttributes style) {
        this.painter.paintTooltip(treeNode4, style);
    }
}
