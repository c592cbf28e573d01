/*
 * Renderer factory for GraphNode3 trees that leaves drawing to each node's Node3 item, passing it
 * a GraphNodeContext and the date format source. The base class's TreeNode entry points cast to
 * GraphNode3 and forward: fillContent calls the item's render, checkNodeArgs calls renderEnd, and
 * createContent always returns null. updateDescendants is the helper GraphLabelProvider uses to
 * push a group's state down to its items.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders GraphNode3 trees; check states are offered only when a RefStateProvider is given.
 */
final class GraphTreeModel extends BaseNodeRendererFactory
{
    private final ItemSource2 styleProvider;
    private final DateFormatSource context;


    public GraphTreeModel (@Nullable RefStateProvider provider, @NotNull DateFormatSource context, @NotNull TreeItemColorProvider colors)
    {
        this.context = context;
        // getHeader returns this field, so it is null when no provider was given.
        this.styleProvider = (provider != null) ?
            new GraphLabelProvider (this, provider, colors) :
            null;
    }


    @Nullable
    public Drawable createContent (@NotNull GraphNode3 node, @NotNull NodeCommand treeExpansionState)
    {
        return null;
    }


    public void fillContent (@NotNull GraphNode3 node, @NotNull NodeCommand treeExpansionState, @NotNull TextAttributes cb)
    {
        Node3 item = node.getItem();
        // A node without an item is left blank.
        if (item == null)
            return;

        // A new context is built on every call, bound to this node for ancestor lookups.
        GraphNodeContext context = new GraphNodeContext (node);
        item.render (context, cb, this.context);
    }


// From class BaseNodeRendererFactory
    @Override
    public ItemSource2 getHeader()
    {
        return styleProvider;
    }


    public void runAction (@NotNull GraphNode3 node, @NotNull TextAttributes cb)
    {
        Node3 item = node.getItem();
        GraphNodeContext context = new GraphNodeContext (node);
        item.renderEnd (context, cb, this.context);
    }


    @Nullable
    public String getLabel (GraphNode3 node)
    {
        return node.getItem().getText();
    }


    public void registerTree (@NotNull final Tree tree)
    {
        // Tags the SWT tree with the "branches" skin class for theming.
        ThemeHelper.setSkinClass ("branches", tree);
    }


    /**
     * Sets state on every TreeItem2 under node except ignoreNode. It descends only into TextNode
     * children; other child kinds and their subtrees are skipped.
     */
    static void updateDescendants (@NotNull GraphNode3 node, TreeItem2 ignoreNode, Boolean state, RefState stateUpdate)
    {
        for (final GraphNode3 n : (List<GraphNode3>) node.isGrouped())
        {
            final Node3 item = n.getItem();

            if ((item instanceof TreeItem2) && (item != ignoreNode))
            {
                stateUpdate.setItemState ((TreeItem2) item, state);
            }

            if (item instanceof TextNode)
            {
                updateDescendants (n, ignoreNode, state, stateUpdate);
            }
        }
    }


// From class BaseNodeRendererFactory
    @Override
    public void checkNodeArgs (@NotNull final TreeNode node, @NotNull final TextAttributes cb)
    {
        // Casts to GraphNode3, so any other TreeNode throws ClassCastException.
        runAction ((GraphNode3) node, cb);
    }


// From class BaseNodeRendererFactory
    @Override
    public void fillContent (@NotNull final TreeNode node, @NotNull final NodeCommand treeExpansionState, @NotNull final TextAttributes cb)
    {
        fillContent ((GraphNode3) node, treeExpansionState, cb);
    }


// From class BaseNodeRendererFactory
    @Nullable
    @Override
    public Drawable createContent (@NotNull final TreeNode node, @NotNull final NodeCommand treeExpansionState)
    {
        return createContent ((GraphNode3) node, treeExpansionState);
    }
}
