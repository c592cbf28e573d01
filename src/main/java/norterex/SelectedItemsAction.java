/*
 * Base for actions on the rows picked in a table selection: the action is active only with at
 * least one selected row, and running it hands a copy of those rows to applyItems. The constructor
 * sets name and keystroke before register is called.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

abstract class SelectedItemsAction extends RowSelectionFilter
{
    protected abstract void applyItems(Collection actualSelectedItems);

    protected SelectedItemsAction(String name, Accelerator keystroke, @NotNull RowSelectionModel holder2)
    {
        super(holder2);
        setName(name);
        setKeystroke(keystroke);
        register();
    }

    @Override
    protected boolean checkActive(@NotNull RowSelectionModel holder2)
    {
        return super.checkActive(holder2) && holder2.getSelectionCount() > 0;
    }

    protected void addFromHolder(@NotNull RowSelectionModel holder2)
    {
        final Collection selectedItems = holder2.getItems();
        // A copy, so applyItems can change the lists behind the selection without altering the
        // collection it iterates.
        final Collection items = new ArrayList(selectedItems);
        applyItems(items);
    }

    @Override
    protected void performOn(@NotNull Object object)
    {
        // The target must be a RowSelectionModel; any other type fails the cast.
        addFromHolder((RowSelectionModel)object);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object object)
    {
        return checkActive((RowSelectionModel)object);
    }
}
