/*
 * Handles drops into the selected table: rows already in the selected list are reordered, while
 * rows from the available list are converted and inserted at the drop index. canDropOn is the
 * check made during the drag, and dropOn carries the drop out assuming those checks held. Drops
 * onto a row itself are never accepted, so dropAt does nothing.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RowDropHandler implements DropHandler
{
    final DualTableChooser owner;

    RowDropHandler(DualTableChooser owner) { this.owner = owner; }

    @Override
    public boolean canDropOn(@NotNull List draggedItems, int row)
    {
        Assertions.check(draggedItems.size() > 0);
        final List targetItems = owner.selectedModel.getItems();
        final List sourceItems = owner.availableModel.getItems();
        // Insert positions run from 0 up to the list size, where the size itself means append, as
        // dropOn's end case shows.
        if (!MathUtil.inRange(0, row, targetItems.size()))
            return false;

        for (Iterator i = draggedItems.iterator(); i.hasNext();) {
            Object item = i.next();
            if (item == null) return false;
            final int index2 = targetItems.indexOf(item);
            if (index2 >= 0) {
                // dropping a row onto its own position does not move it
                if (MathUtil.inRange(index2, row, index2+1))
                    return false;
            } else {
                // An item found in neither list is refused, as are null items.
                if (sourceItems.indexOf(item) < 0)
                    return false;
            }
        }


        return true;
    }

    @Override
    public void dropOn(@NotNull List draggedItems, int index)
    {
        Assertions.check(draggedItems.size() > 0 && !draggedItems.contains(null));
            final ObservableItemList selectedItems = owner.selectedModel.getItems();
            // Every dragged item is already selected, so this is a reorder.
            if (selectedItems.containsAll(draggedItems)) {
                Assertions.check(MathUtil.inRange(0, index, selectedItems.size()));
                // The item at the drop point is kept instead of its index, because removing the
                // dragged rows shifts indexes. Example: [a, b, c, d] with a dropped at 3 keeps d;
                // after removal [b, c, d] has d at 2, giving [b, c, a, d].
                final Object indexItem = index < selectedItems.size() ? selectedItems.get(index) : null;
                Assertions.check(!draggedItems.contains(indexItem));
                // Removal and re-insertion run between beginUpdate and endUpdate; finally makes
                // sure endUpdate runs even if a step throws.
                selectedItems.getUpdateGuard().beginUpdate();
                try {
                        selectedItems.removeAll(draggedItems);
                        // A null indexItem means the drop was at the end, so the rows are
                        // appended.
                        final int target = indexItem != null ? selectedItems.indexOf(indexItem) : selectedItems.size();
                        Assertions.check(target >= 0);
                        selectedItems.addAll(target, DualTableChooser.copyItems(draggedItems));
                } finally {
                    selectedItems.getUpdateGuard().endUpdate();
                }
                owner.selectedTable.selectItems(draggedItems);
            } else {
                final ObservableItemList availableItems = owner.availableModel.getItems();
                Assertions.check(availableItems.containsAll(draggedItems));
                // Conversion runs before removal, so removeAll works on the converted items;
                // unconverted ones leave the available list.
                final Collection newItems = owner.convertItems(DualTableChooser.copyItems(draggedItems));
                    availableItems.removeAll(newItems);
                // The drop index is used directly, since the selected list has not changed.
                selectedItems.addAll(index, newItems);
                owner.selectedTable.selectItems(newItems);
            }
    }

    @Override
    public boolean canDropAt(@NotNull List draggedItems, int row, int i2)
    {
        return false;
    }

    @Override
    public void dropAt(@NotNull List draggedItems, int index, int position)
    {
    }
}
