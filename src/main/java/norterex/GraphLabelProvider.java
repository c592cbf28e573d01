/*
 * Connects check-box rendering of graph tree nodes to a RefStateProvider. load computes a node's
 * TriState2, save toggles it, exists says which nodes carry a box, and getItemColor colors the
 * checked rows. A group item holds its own ref state, where null means mixed. A tree item under a
 * group follows the group while the group's state is definite, and follows its own visibility
 * otherwise. A toggle gathers every change into one RefState and passes it to loadStates in a
 * single call, so sibling and group updates land together.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphLabelProvider implements CheckboxColorProvider
{
    final RefStateProvider provider;
    final TreeItemColorProvider   colors;

    final GraphTreeModel tree;


    GraphLabelProvider (GraphTreeModel tree, RefStateProvider provider, TreeItemColorProvider colors)
    {
        this.tree = tree;
        this.provider = provider;
        this.colors = colors;
    }


    @NotNull
    public TriState2 computeState (@NotNull GraphNode3 node)
    {
        Node3 item = node.getItem();

        if (item instanceof TreeItem2)
        {
            // getIndex() serves as the parent link; a node with no parent falls through to the
            // item's own visibility.
            GraphNode3 parentNode = (GraphNode3) node.getIndex();
            Node3 parentItem = (parentNode != null) ? parentNode.getItem() : null;

            // Only one TextNode level between the item and its group is skipped, so items under a
            // text subgroup still follow the outer group.
            if (parentItem instanceof TextNode)
            {
                parentNode = (GraphNode3) parentNode.getIndex();
                parentItem = (parentNode != null) ? parentNode.getItem() : null;
            }

            if (parentItem instanceof GroupItem)
            {
                // A definite group state overrides the item's own visibility; for example, a group
                // at FALSE shows all its items unchecked.
                Boolean result2 = provider.refState ((GroupItem) parentItem);
                if (result2 != null)
                {
                    return result2 ? TriState2.TRUE : TriState2.FALSE;
                }
            }

            // Reached when there is no group above the item or the group is mixed (null).
            return provider.isItemVisible ((TreeItem2) item) ? TriState2.TRUE : TriState2.FALSE;
        }

        else if (item instanceof GroupItem)
        {
            Boolean result2 = provider.refState ((GroupItem) item);

            if (result2 == null)
                return TriState2.MIXED;

            else
            {
                return result2.booleanValue() ? TriState2.TRUE : TriState2.FALSE;
            }
        }

        else
        {
            // Every other node kind has no box; hasState returns false for these too.
            return TriState2.UNSET;
        }
    }


    public void toggleState (@NotNull GraphNode3 node)
    {
        Node3 item = node.getItem();
        RefState stateUpdate = new RefState();

        if (item instanceof TreeItem2)
        {
            // Unlike computeState, toggling a tree item needs a parent and fails the assertion at
            // a root.
            GraphNode3 parentNode = (GraphNode3) Assertions.checkNotNull (node.getIndex());
            TreeItem2 item2 = (TreeItem2) item;
            Node3 parentItem = parentNode.getItem();

            if (parentItem instanceof TextNode)
            {
                parentNode = (GraphNode3) parentNode.getIndex();
                parentItem = (parentNode != null) ? parentNode.getItem() : null;
            }

            if (parentItem instanceof GroupItem)
            {
                GroupItem parentNode2 = (GroupItem) parentItem;
                Boolean result = provider.refState (parentNode2);

                // Clicking one item in a fully checked group turns the group mixed and the clicked
                // item FALSE. Every other tree item beneath the group, including those under
                // TextNode children, is set to TRUE.
                if (result != null)
                {
                    stateUpdate.setRefState (parentNode2, null);
                    stateUpdate.setItemState (item2, !result.booleanValue());
                    GraphTreeModel.updateDescendants (parentNode, item2, result, stateUpdate);
                }
                else
                {
                    // The group is already mixed, so only this item's visibility flips.
                    stateUpdate.setItemState (item2, !provider.isItemVisible (item2));
                }
            }
            else
            {
                stateUpdate.setItemState (item2, !provider.isItemVisible (item2));
            }
        }

        else if (item instanceof GroupItem)
        {
            GroupItem item2 = (GroupItem) item;
            Boolean result = provider.refState (item2);
            Boolean newValue;

            // cycles mixed -> checked -> unchecked -> mixed (or checked, if no mixed state is allowed)
            if (result == null)
            {
                newValue = Boolean.TRUE;
            }
            else if (result.booleanValue())
            {
                newValue = Boolean.FALSE;
            }
            else
            {
                // isRefExpanded decides whether the mixed state follows unchecked.
                newValue = provider.isRefExpanded (item2) ? null : Boolean.TRUE;
            }

            stateUpdate.setRefState (item2, newValue);
        }

        else
        {
            // Only nodes for which hasState returns true can be toggled.
            throw new RegistrationException();
        }

        // Every change collected above is applied in this one call.
        provider.loadStates (stateUpdate);
    }


    public boolean hasState (@NotNull GraphNode3 node)
    {
        Node3 item = node.getItem();

        return ((item instanceof TreeItem2) || (item instanceof GroupItem));
    }


    @Nullable
    public Color getColor (@NotNull GraphNode3 node, @NotNull TriState2 state)
    {
        // Unchecked and unset boxes get no color; TRUE and MIXED fall through.
        if ((state == TriState2.UNSET) || (state == TriState2.FALSE))
            return null;

        Node3 item = node.getItem();
        // Group items get no color even when checked.
        return ((item instanceof TreeItem2) ? colors.getColor ((TreeItem2) item) : null);
    }


// From interface CheckboxColorProvider
    @Override
    @Nullable
    public Color getItemColor (@NotNull final Object node, @NotNull final TriState2 state)
    {
        // The CheckboxColorProvider entry points cast to GraphNode3 and forward; a node of any
        // other class throws ClassCastException.
        return getColor ((GraphNode3) node, state);
    }


// From interface CheckboxColorProvider
    @Override
    public boolean exists (@NotNull final Object node)
    {
        return hasState ((GraphNode3) node);
    }


// From interface CheckboxColorProvider
    @Override
    public void save (@NotNull final Object node)
    {
        // save flips the node's state instead of storing a given value.
        toggleState ((GraphNode3) node);
    }


// From interface CheckboxColorProvider
    @Override
    @NotNull
    public TriState2 load (@NotNull final Object node)
    {
        return computeState ((GraphNode3) node);
    }
}
