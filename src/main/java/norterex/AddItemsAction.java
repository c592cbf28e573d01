/*
 * Moves the rows picked in the available table into the owning chooser's selected list, converting
 * them first, and then selects them in the selected table.
 */
package norterex;

import java.util.Collection;

class AddItemsAction extends SelectedItemsAction
{
    final boolean insertAfterSelection;
    final DualTableChooser owner;

    AddItemsAction(DualTableChooser owner, String name, Accelerator keystroke, RowSelectionModel holder, boolean insertAfterSelection)
    {
        super(name, keystroke, holder);
        this.owner = owner;
        this.insertAfterSelection = insertAfterSelection;
    }

    @Override
    protected void applyItems(Collection items)
    {
        // Conversion runs before removal, so removeAll works on the converted items; an original
        // that conversion replaced stays in the available list unless it equals its replacement.
        items = owner.convertItems(items);
        owner.availableModel.getItems().removeAll(items);
        final ObservableItemList selectedItems = owner.selectedModel.getItems();
        // With the flag set and a row selected, items go in at that row's index, pushing it down;
        // with no selection (-1), or the flag unset, they are appended.
        final int index = insertAfterSelection ? owner.selectedHolder.getSelectedRow() : -1;
        if (index >= 0) {
            selectedItems.addAll(index, items);
        } else {
            selectedItems.addAll(items);
        }
        owner.selectedTable.selectItems(items);
    }
}
