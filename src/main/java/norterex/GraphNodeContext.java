/*
 * Gives a node's item a Context to read while it renders: ancestor items looked up by class, and
 * the items of its direct children.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access context of a tree node.
 */
class GraphNodeContext implements Context
{
    private final GraphNode3 node;


    public GraphNodeContext (GraphNode3 node)
    {
        this.node = node;
    }


// From interface Context
    @Override
    @Nullable
    public Node3 findNode (Class type)
    {
        // The search starts at the parent, so the node's own item is never returned. The nearest
        // matching ancestor wins, and null comes back once the root is passed.
        GraphNode3 parent = (GraphNode3) node.getIndex();

        while (parent != null)
        {
            final Node3 item = parent.getItem();
            if (type.isInstance (item))
            {
                return item;
            }

            parent = (GraphNode3) parent.getIndex();
        }

        return null;
    }


// From interface Context
    @Override
    @NotNull
    public List getNodes()
    {
        List result = new ArrayList();

        // Returns only the items of direct children, in child order.
        for (final GraphNode3 n: (List<GraphNode3>) node.isGrouped())
        {
            result.add (n.getItem());
        }

        return result;
    }
}
