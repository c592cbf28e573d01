/*
 * Handles drops onto the available table: rows dragged from the selected list are removed from it
 * and handed back through addItems. canMove refuses any drag holding null, an item already
 * available or an item missing from the selected list. moveRows logs the lists and does nothing
 * when the selected list no longer holds every dragged item.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class SelectedDropHandler implements RowMoveHandler
{
    final DualTableChooser owner;

    SelectedDropHandler(DualTableChooser owner) { this.owner = owner; }

    @Override
    public boolean canMove(@NotNull List draggedItems)
    {
        Assertions.check(draggedItems.size() > 0);
            final List list1 = owner.availableModel.getItems();
            final List list2 = owner.selectedModel.getItems();
            for (Iterator i = draggedItems.iterator(); i.hasNext();) {
                Object item = i.next();
                if (item == null)
                    return false;
                if (list1.contains(item))
                    return false;
                if (!list2.contains(item))
                    return false;
            }
            return true;
    }

    @Override
    public void moveRows(@NotNull List draggedItems)
    {
        Assertions.check(draggedItems.size() > 0 && !draggedItems.contains(null));
            final List list = owner.selectedModel.getItems();
            if (!list.containsAll(draggedItems)) {
                DualTableChooser.logger.error("Can't drop");
                DualTableChooser.logger.error(list);
                DualTableChooser.logger.error(draggedItems);
                return;
            }

            // Removed before adding back, so no item is in both lists at once.
            list.removeAll(draggedItems);
            owner.addItems(DualTableChooser.copyItems(draggedItems));
    }
}
