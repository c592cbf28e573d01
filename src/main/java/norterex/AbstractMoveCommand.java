/*
 * Base for commands that move the selected table rows. A subclass decides in needsMove whether the
 * selection can move and does the move in moveItems; afterwards the same items are reselected and
 * contextChanged is fired.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class AbstractMoveCommand extends RowSelectionFilter
{
  private final AcceleratorTable table;

  /**
   * True only inside applyMove, so checkActive does not judge a selection that is still being
   * changed.
   */
  private boolean updating;

  protected abstract boolean needsMove(@NotNull List<?> items, @NotNull AcceleratorTable table);

  protected abstract void moveItems(@NotNull List<?> items);

  protected AbstractMoveCommand(@NotNull RowSelectionModel selectionModel, @NotNull AcceleratorTable table)
  {
    super(selectionModel);

    this.table = table;
  }

  @Override
  protected final boolean checkActive(@NotNull RowSelectionModel selectionModel)
  {
    if (!super.checkActive(selectionModel))
    {
      return false;
    }

    if (updating)
    {
      return true;
    }

    List<?> items = selectionModel.getItems();
    if (items.isEmpty())
    {
      return false;
    }

    return needsMove(items, table);
  }

  protected final void applyMove(@NotNull RowSelectionModel selectionModel)
  {
    // Snapshot, so later changes to the selection model's list do not alter what is moved and
    // reselected.
    List<?> items = new ArrayList<>(selectionModel.getItems());
    updating = true;
    try
    {
      moveItems(items);
      table.selectOnly(items);
    }
    finally
    {
      updating = false;
    }
    contextChanged();
  }

  @Override
  protected void performOn(@NotNull Object o)
  {
    applyMove((RowSelectionModel) o);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object o)
  {
    return checkActive((RowSelectionModel) o);
  }
}
