package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles painting, measuring and tooltips of internally managed {@link TreeItem}s based on given {@link BaseNodeRendererFactory}.<br>
 */
public final class TreeTooltipHandler implements DecorationProvider, NodeRenderer {
    /**
     * {@link StyledCellPainter} that provide {@link TreeItem} painting capability.
     */
    private final StyledCellPainter tooltip;
    /**
     * {@link AbstractNodeTree} associated with this tooltip.
     */
    private final AbstractNodeTree tree;
    /**
     * Model of the tooltip.
     */
    private final BaseNodeRendererFactory model;

    /**
     * Creates a {@link TreeTooltipHandler} for given {@link AbstractNodeTree} and {@link BaseNodeRendererFactory}.<br>
     *
     * @param tree  {@link AbstractNodeTree} to draw tooltips on
     * @param model model from which tooltip data is retrieved
     */
    public TreeTooltipHandler(@NotNull final AbstractNodeTree tree, @NotNull final BaseNodeRendererFactory model) {
        // The painter is given this handler as its provider, so it calls back into getDrawable and
        // fillText.
        this.tree = tree;
        this.model = model;
        tooltip = new StyledCellPainter(this);
        final ItemSource2 header = model.getHeader();
        // Without a header the painter is not installed on the tree.
        if (header != null) {
            tooltip.install(tree, header);
        }
    }

    /**
     * Item contents are painted on demand, so nothing is stored on the item.
     */
    @Override
    public void updateItem(@NotNull final TreeNode owner, @NotNull final TreeItem item) {
    }

    @Override
    public void measureItem(@NotNull final TreeNode owner, final Event event) {
        tooltip.measureItem(event, owner);
    }

    @Override
    public void paintItem(@NotNull final TreeNode owner, final Event event) {
        tooltip.paintItem(event, owner);
    }

    /**
     * Cached sizes and layouts are dropped whenever the tree changes.
     */
    @Override
    public void onTreeChanged(@NotNull final AbstractNodeTree nodeTree) {
        tooltip.clearCache();
    }

    /**
     * See {@link NodeRenderer#measureNode(org.eclipse.swt.graphics.GC, TreeNode, Control)}.<br>
     *
     * @param gc      {@link GC} on which measuring will be done
     * @param node    {@link TreeNode} to measure
     * @param context {@link Control} containing given {@link TreeNode}
     * @return size of given {@link TreeNode}
     */
    @Override
    public int measureNode(@NotNull final GC gc, @NotNull final TreeNode node, @NotNull final Control context) {
        // Only the width is reported; the height is discarded.
        final Point size = tooltip.computeSize(gc, node, context);
        return size.x;
    }

    /**
     * See {@link NodeRenderer#tooltipAt(TreeNode, Point)}.<br>
     *
     * @param node {@link TreeNode} whose tooltip is being considered
     * @param pos  position of given {@link TreeNode}
     * @return tooltip for given {@link TreeNode}
     */
    @Override
    @Nullable
    public String tooltipAt(@NotNull final TreeNode node, @NotNull final Point pos) {
        return tooltip.getTextAt(node, pos);
    }

    /**
     * Creates a {@link Drawable} out of given {@link TreeNode}.<br>
     *
     * @param node {@link TreeNode} to create {@link Drawable} from
     * @return the {@link Drawable}
     */
    public Drawable getDrawable(@NotNull final TreeNode node) {
        return createDrawable(model, node);
    }

    /**
     * Fills {@link TextAttributes} associated with given {@link TreeNode}.<br>
     *
     * @param node {@link TreeNode} to get the text attributes for
     * @param mnemonic not used
     * @param builder {@link TextAttributes} for given {@link TreeNode} to fill
     */
    public void fillText(@NotNull final TreeNode node, final boolean mnemonic, @NotNull final TextAttributes builder) {
        // A fresh command bound to this tree and node is built for each call.
        final ExpandNodeCommand actionBar = new ExpandNodeCommand(tree, node);
        model.fillContent(node, actionBar, builder);
    }

    /**
     * Returns text of given {@link TreeNode}.<br>
     *
     * @param node {@link TreeNode} to get text for
     * @return the text
     */
    @Override
    @NotNull
    public String labelFor(@NotNull final TreeNode node, final boolean mnemonic) {
        // Builds styled text and then keeps only its plain characters.
        final StyledTextBuilder s = new StyledTextBuilder();
        fillText(node, mnemonic, s);
        return s.toPlainText();
    }

    /**
     * Returns whether items should be grouped or not.<br>
     *
     * @return always false
     */
    @Override
    public boolean isRightAligned() {
        return false;
    }

    /*
     * Helper methods.
     */

    @SuppressWarnings("cast")
    @Nullable
    private Drawable createDrawable(@NotNull final BaseNodeRendererFactory model,
            @NotNull final TreeNode node) {
        final ExpandNodeCommand actionBar = new ExpandNodeCommand(tree, node);
        final Drawable drawable = model.createContent(node, actionBar);
        return drawable;
    }

    /*
     * Untyped variants delegating to the TreeNode methods.
     */
    @Override
    public Drawable isValid(@NotNull final Object node) {
        return getDrawable((TreeNode)node);
    }

    @Override
    public void fillText(@NotNull final Object node, final boolean mnemonic, @NotNull final TextAttributes builder) {
        fillText((TreeNode)node, mnemonic, builder);
    }


}
