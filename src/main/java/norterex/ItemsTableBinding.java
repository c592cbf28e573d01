/*
 * Shows an ObservableItemList in a table and keeps it current. setItems moves the change callback
 * from the old list to the new one, and each change, or a new list, reloads the rows and reapplies
 * the selection.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class ItemsTableBinding
{
  private final AcceleratorTable table;
  private final ChangeCallback changeListener;
  private ObservableItemList items;

  public ItemsTableBinding(@NotNull AcceleratorTable table)
  {
    this.table = table;

    changeListener = () ->
    {
      // Changes that arrive after the table is disposed are ignored.
      if (table.isDisposed())
      {
        return;
      }

      refresh();
    };
  }

  public ObservableItemList getItems()
  {
    return items;
  }

  public void setItems(ObservableItemList items)
  {
    if (this.items == items)
    {
      return;
    }

    if (this.items != null)
    {
      this.items.removeCallback(changeListener);
      this.items = null;
    }

    if (items != null)
    {
      items.addCallback(changeListener);
      this.items = items;
    }

    refresh();
  }

  public AcceleratorTable getTable()
  {
    return table;
  }

  private void refresh()
  {
    UiThread.checkSwtThread();

    // A null list shows an empty table.
    table.setRows(items != null ? items : Collections.emptyList());

    if (items != null)
    {
      table.updateSelection(items, table.getSelectedRows());
    }
  }
}
