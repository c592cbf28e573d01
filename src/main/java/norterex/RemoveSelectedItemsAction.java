/*
 * Moves the rows picked in the selected table back to the available list, where addItems drops
 * items needing conversion and selects the rest.
 */
package norterex;

import java.util.Collection;

class RemoveSelectedItemsAction extends SelectedItemsAction
{
    final DualTableChooser owner;

    RemoveSelectedItemsAction(DualTableChooser owner, String name, Accelerator keystroke, RowSelectionModel holder)
    {
        super(name, keystroke, holder);
        this.owner = owner;
    }

    @Override
    protected void applyItems(Collection items)
    {
        owner.selectedModel.getItems().removeAll(items);
        owner.addItems(items);
    }
}
