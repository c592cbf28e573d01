/*
 * Tree node that wraps one Node3 item and reads its child list through isGrouped(). setChildren
 * reconciles the children with a new ordered item list. When the surviving items keep their
 * relative order, it reuses their nodes; otherwise it rebuilds every child. childrenOfType filters
 * the children by the class of their item.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GraphNode3 extends TreeNode
{
    private final Node3 item;

    /**
     * Returns, in order, the children whose item is an instance of type; the list is empty when
     * none match.
     */
    public static List childrenOfType (@NotNull GraphNode3 graphNode, @NotNull Class type)
    {
        final List result = new ArrayList();

        for (final GraphNode3 n : (List<GraphNode3>) graphNode.isGrouped())
        {
            if (type.isInstance (n.item))
            {
                result.add (n);
            }
        }

        return result;
    }


    public GraphNode3 (@NotNull Node3 item)
    {
        this.item = item;
    }


    @Override
    public String toString()
    {
        return String.valueOf (item);
    }


    @NotNull
    public Node3 getItem()
    {
        return item;
    }


    public void setChildren (@NotNull List items)
    {
        List existingChildren = new ArrayList();

        for (final GraphNode3 n : (List<GraphNode3>) new ArrayList (isGrouped()))
        {
            existingChildren.add (n.item);
        }

        // Keeps the items present both before and after, in the old order; below, the same set is
        // taken in the new order.
        existingChildren.retainAll (new HashSet (items));

        List testChildren = new ArrayList (items);
        testChildren.retainAll (new HashSet (existingChildren));

        // The sizes differ only when one side repeats an item. Old [A] and new [A, A] give
        // existing [A] and test [A, A], so the method throws with a dump of all three lists.
        if (testChildren.size() != existingChildren.size())
        {
            final StringBuilder sb = new StringBuilder();

            sb.append ("children:\n");

            for (final Node3 n : (List<Node3>) items)
            {
                sb.append (n.getClass() + Debug.describe (n) + "\n");
            }

            sb.append ("testChildren:\n");

            for (final Node3 n : (List<Node3>) testChildren)
            {
                sb.append (n.getClass() + Debug.describe (n) + "\n");
            }

            sb.append ("existingChildren:\n");

            for (final Node3 n : (List<Node3>) existingChildren)
            {
                sb.append (n.getClass() + Debug.describe (n) + "\n");
            }

            throw new AssertFailedException (sb.toString());
        }

        // True when the kept items changed their relative order, as with old [A, B] and new [B,
        // A]; then no node is reused.
        final boolean isIdentical = !Objects.equals (existingChildren, testChildren);

        final Set itemSet = new HashSet (items);
        final Map itemToNodeMap = new HashMap();
        final List toBeDeleted = isGrouped();
        final List groupsToBeDeleted = new ArrayList (toBeDeleted.size());

        for (final GraphNode3 n : (List<GraphNode3>) toBeDeleted)
        {
            final Object data = n.item;

            // A node is dropped when every node is being rebuilt or its item left the list; the
            // others are indexed by item for reuse.
            if (isIdentical || !itemSet.contains (data))
            {
                groupsToBeDeleted.add (n);
            }

            else
            {
                itemToNodeMap.put (data, n);
            }
        }

        // Also reached when the order changed, since no node went into the map in that case.
        if ((items.size() > 0) && itemToNodeMap.isEmpty())
        {
            // none of the old nodes is kept: insert the new ones before removing the old ones

            for (int i = 0; i < items.size(); i++)
            {
                Node3 object = (Node3) items.get (i);
                GraphNode3 node = new GraphNode3 (object);
                insertChild (i, node);
            }

            // addChildNodes calls removeChild for each node, which drops the old nodes now shifted
            // behind the new ones.
            addChildNodes (groupsToBeDeleted);
            return;
        }

        // general case

        addChildNodes (groupsToBeDeleted);

        // With old [A, B, C] and new [A, D, C], B is removed to leave [A, C], and then D is
        // inserted at index 1 to give [A, D, C]. An empty item list removes every child here.
        for (int i = 0; i < items.size(); i++)
        {
            Node3 object = (Node3) items.get (i);
            GraphNode3 node = (GraphNode3) itemToNodeMap.get (object);

            // A kept node already sits at index i, because removal left the kept nodes in new-list
            // order and each earlier missing item was inserted before it.
            if (node == null)
            {
                node = new GraphNode3 (object);
                insertChild (i, node);
            }
        }
    }


// Private methods

    private void addChildNodes (List nodes)
    {
        // Removes each listed node from this node's children.
        for (final GraphNode3 n : (List<GraphNode3>) nodes)
        {
            removeChild (n);
        }
    }
}
