/*
 * Alt+Up command that moves each selected item one place up in the item list.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class MoveUpCommand extends AbstractMoveCommand
{
  private final ObservableItemList items;

  public MoveUpCommand(@NotNull ObservableItemList items, @NotNull RowSelectionModel selectionModel, @NotNull AcceleratorTable table)
  {
    super(selectionModel, table);

    this.items = items;

    setName(DialogStrings.getMoveUpLabel());
    setKeystroke(Accelerator.of(SWT.ALT, SWT.ARROW_UP));

    register();
  }

  @Override
  protected boolean needsMove(@NotNull List<?> items, @NotNull AcceleratorTable table)
  {
    // Disabled when the first selected item is already the table's first row, compared by
    // identity.
    return table.getRow(0) != items.get(0);
  }

  @Override
  protected void moveItems(@NotNull List<?> selectedItems)
  {
    // Going front to back keeps adjacent items together: [A,B,C] with B and C selected gives
    // [B,C,A].
    for (Object item : selectedItems)
    {
      int index = items.indexOf(item);
      if (index == 0)
      {
        continue;
      }

      items.remove(index);
      items.add(index - 1, item);
    }
  }
}
