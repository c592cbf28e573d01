/*
 * Connects the generic SelectionActions to a branch tree. Visibility, checked state and toggling
 * are all answered by the ItemSource2: exists, load(...).isTrue() and save. Candidate items are
 * all tree nodes that are visible, and the selectable ones are the nodes currently selected in the
 * tree view. A selection change only triggers a redraw of the tree control.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Selection actions for the nodes of a branch browser.
 */
class BranchFilterModel extends SelectionActions {
    final BranchBrowser tree;
    /**
     * Holds the per-node state; this class keeps none itself.
     */
    final ItemSource2 selection;

    BranchFilterModel(BranchBrowser browser, ItemSource2 source) {
        tree = browser;
        selection = source;
    }

    @Override
    protected Collection getItems() {
        // removeIf changes this list in place, so getAllNodes must return a modifiable list, or
        // UnsupportedOperationException follows.
        final List result = tree.getAllNodes();
        result.removeIf(object -> {
            GraphNode3 graphNode = (GraphNode3) object;
            return !isVisible(graphNode);
        });
        return result;
    }

    @Override
    protected Collection getSelectableItems() {
        // Unlike getItems, this does not filter by visibility; isSelectable does that per item.
        return tree.treeView.getSelectedNodes();
    }

    @Override
    protected boolean isSelectable(@NotNull Object item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        return isVisible((GraphNode3) item);
    }

    @Override
    protected void setItemSelected(@NotNull Object item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // Selecting an item goes through toggle, which is save on the source.
        toggle((GraphNode3) item);
    }

    @Override
    protected boolean isSelected(@NotNull Object item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        return isChecked((GraphNode3) item);
    }

    @Override
    protected void fireSelectionChanged(@NotNull Set set) {
        if (set == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // The changed set itself is not used; a full redraw lets the control paint the new checked
        // states.
        tree.treeView.getControl().redraw();
    }

    protected boolean isChecked(@NotNull GraphNode3 node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // A node counts as checked only when load's result reports true.
        return selection.load(node).isTrue();
    }

    protected boolean isVisible(@NotNull GraphNode3 node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // Visible means the source has an entry for the node.
        return selection.exists(node);
    }

    protected void toggle(@NotNull GraphNode3 node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        selection.save(node);
    }

    @Override
    protected void beginBatch() {
    }

    @Override
    protected void endBatch() {
    }
}
