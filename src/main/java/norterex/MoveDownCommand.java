/*
 * Alt+Down command that moves each selected item one place down in the item list.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class MoveDownCommand extends AbstractMoveCommand
{
  private final ObservableItemList items;

  public MoveDownCommand(@NotNull ObservableItemList items, @NotNull RowSelectionModel selectionModel, @NotNull AcceleratorTable table)
  {
    super(selectionModel, table);

    this.items = items;

    setName(DialogStrings.getMoveDownLabel());
    setKeystroke(Accelerator.of(SWT.ALT, SWT.ARROW_DOWN));

    register();
  }

  @Override
  protected boolean needsMove(@NotNull List<?> items, @NotNull AcceleratorTable table)
  {
    // Disabled when the last selected item is already the table's final row, compared by identity.
    return table.getRow(table.getRowCount() - 1) != items.get(items.size() - 1);
  }

  @Override
  protected void moveItems(@NotNull List<?> selectedItems)
  {
    // Going from last to first moves adjacent selected items as a block: [A,B,C] with A and B
    // selected gives [C,A,B], while forward order would leave the list unchanged.
    for (int i = selectedItems.size() - 1; i >= 0; i--)
    {
      Object item = selectedItems.get(i);
      int index = items.indexOf(item);
      if (index == items.size() - 1)
      {
        continue;
      }

      items.remove(index);
      items.add(index + 1, item);
    }
  }
}
