package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree of TreeNode's.<br>
 */
public final class CommitListTree extends AbstractNodeTree {

    /**
     * Produces labels, sizes and tooltips for every node in this tree.
     */
    private final NodeRenderer textProvider;

    /**
     * Creates a {@link CommitListTree}.<br>
     *
     * @param parent        {@link Composite} to hold this {@link CommitListTree}
     * @param lazy         whether lazy rendering is needed or not
     * @param selectionMode point passed to the base tree
     * @param createRenderer    factory of the node renderer
     * @return the created {@link CommitListTree}
     */
    @NotNull
    public static CommitListTree create(@NotNull final Composite parent,
        final boolean lazy,
        final Point selectionMode,
        @NotNull final NodeRendererFactory createRenderer) {

        // Both factories differ only in the sort flag, which the constructor ignores.
        return new CommitListTree(parent, lazy, true, selectionMode, createRenderer);
    }

    /**
     * Creates a {@link CommitListTree}.<br>
     *
     * @param parent        {@link Composite} to hold this {@link CommitListTree}
     * @param lazy         whether lazy rendering is needed or not
     * @param selectionMode point passed to the base tree
     * @param createRenderer    factory of the node renderer
     * @return the created {@link CommitListTree}
     */
    @NotNull
    public static CommitListTree createUnsorted(
            @NotNull final Composite parent,
            final boolean lazy,
            final Point selectionMode,
            @NotNull final NodeRendererFactory createRenderer) {

        return new CommitListTree(parent, lazy, false, selectionMode, createRenderer);
    }

    /**
     * Creates a {@link CommitListTree} using given configuration.<br>
     *
     * @param parent        {@link Composite} that will hold this {@link CommitListTree}
     * @param lazy         whether lazy rendering is used or not
     * @param sort         not used
     * @param selectionMode point passed to the base tree
     * @param createRenderer    factory of the node renderer
     */
    private CommitListTree(
        @NotNull final Composite parent,
        final boolean lazy,
        final boolean sort,
        @NotNull final Point selectionMode,
        @NotNull final NodeRendererFactory createRenderer) {

        // The base tree is always created with false in the third position, whatever sort is.
        super(parent, lazy, false, selectionMode);
        textProvider = createNodeState(createRenderer);
    }

    @Nullable
    @Override
    protected Integer getColumnWidth(@NotNull final TreeNode element) {
        // A GC holds native resources, so it is disposed in finally even when measuring throws.
        final GC gc = new GC(tree);
        try {
            return textProvider.measureNode(gc, element, tree);
        } finally {
            gc.dispose();
        }
    }

    @Nullable
    @SuppressWarnings("cast")
    protected String getTextAt(@NotNull final Point position) {
        final BlockSplit hit = getItemAt(position);
        if (hit == null) {
            return null;
        }
        final TreeNode node = (TreeNode) hit.getFirst();
        final Rectangle bounds = (Rectangle) hit.getSecond();
        // Converts the tree position into coordinates relative to the hit item, e.g. a point at
        // 120,45 inside bounds at 100,40 becomes 20,5.
        final Point myLocation = new Point(position.x - bounds.x, position.y - bounds.y);
        return textProvider.tooltipAt(node, myLocation);
    }

    /**
     * Redraw stays off during a batch update and is turned back on afterwards.
     */
    @Override
    protected void beforeUpdate() {
        setRedraw(false);
    }

    @Override
    protected void afterUpdate() {
        setRedraw(true);
    }

    /*
     * Expand manager.
     */

    @Override
    protected void expandItem(@NotNull final TreeNode node, @NotNull final TreeItem item) {
        super.expandItem(node, item);
        // Descends through a chain of nodes whose value is 1 and expands each of them in turn.
        if (expandOnSelect) {
            if (node.getChildCount() == 1) {
                TreeNode current = node.getChild(0);
                while( current.getChildCount() == 1 ) {
                    setExpandedItem(current, true);
                    fireNodeExpanded(current);
                    // The loop assumes every node with value 1 has a child at index 0.
                    current = current.getChild(0);
                }
            }
        }
    }

    /**
     * Adds a context menu entry offering the copy action.
     */
    public void cleanupExpanded() {
        // Registers a menu handler offering the copy action.
        final UiAction copy = createCopyAction();
        setContextMenu(new CopyMenuListener(this, copy));
    }


    /*
     * Copy action.
     */

    /**
     * Creates a copy action.<br>
     *
     * @return copy action.
     */
    @NotNull
    public UiAction createCopyAction() {
        final CopySource copySource = new CopySource(this);
        final AbstractWrapper copy = new CopyActionStrategy(this, copySource);

        /*
         * Appearance.
         */

        copy.setName("Copy");
        // MOD1 maps to Ctrl, or Command on macOS.
        copy.setKeystroke(Accelerator.of(SWT.MOD1, 'C'));
        addActionListener(copy);

        return copy;
    }

    /**
     * Copies the labels of the selected nodes to the clipboard, indented by their relative depth.<br>
     */
    final void verifyConsistency() {
        final List<TreeNode> nodes = getSelectedNodes();
        if (nodes.isEmpty()) {
            return;
        }

        final String TAB = "\t";
        final StringBuilder sb = new StringBuilder();
        // The shallowest selected node sets the base, so indentation is relative: depths 3 and 5
        // become 0 and 2 tabs.
        int minDepth = Integer.MAX_VALUE;
        for (final TreeNode node : nodes) {
            minDepth = Math.min(minDepth, node.getDepth());
        }

        for (final TreeNode node : nodes) {
            sb.append(TextUtils.repeat(TAB, node.getDepth() - minDepth));
            sb.append(textProvider.labelFor(node, false));
            // Every line, including the last one, ends with a newline.
            sb.append('\n');
        }

        DpiUtil.copyToClipboard(sb.toString(), tree.getDisplay());
    }

    /*
     * Hit test.
     */

    @Override
    @Nullable
    protected Object hitTest(@NotNull final Point position) {
        // The hit result is the tooltip text, or null when no item is hit.
        return getTextAt(position);
    }


}
