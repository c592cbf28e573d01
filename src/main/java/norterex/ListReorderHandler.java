/*
 * Reorders the bound item list when rows are dropped between rows. Drops onto a position within a
 * row, through canDropAt, are never accepted.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ListReorderHandler implements DropHandler
{
  private final ItemsTableBinding binding;

  public ListReorderHandler(@NotNull ItemsTableBinding binding)
  {
    this.binding = binding;
  }

  @Override
  public boolean canDropOn(@NotNull List source, int toIndex)
  {
    final ObservableItemList items = getModel();

    if (!MathUtil.inRange(0, toIndex, items.size()))
    {
      return false;
    }

    for (Object o : source)
    {
      if (o == null)
      {
        return false;
      }

      final int fromIndex = items.indexOf(o);
      if (fromIndex < 0)
      {
        return false;
      }

      // Rejects any target that MathUtil.inRange places at the item's own slot, measured from
      // fromIndex to fromIndex + 1.
      if (MathUtil.inRange(fromIndex, toIndex, fromIndex + 1))
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public void dropOn(@NotNull List source, int toIndex)
  {
    Checks.check(source.size() > 0 && !source.contains(null));
    final ObservableItemList items = getModel();
    Checks.check(items.containsAll(source));
    Checks.check(MathUtil.inRange(0, toIndex, items.size()));

    // The row at the target is remembered instead of the index, because removing the source shifts
    // indices. Example: [A,B,C,D], source [A], toIndex 3 gives successor D; removal leaves
    // [B,C,D], D is now at 2, and inserting there gives [B,C,A,D]. With no successor the items are
    // appended.
    final Object successor = toIndex < items.size() ? items.get(toIndex) : null;
    Checks.check(!source.contains(successor));

    // Removal and insertion run inside one update, which is ended in finally even if a step fails.
    items.getUpdateGuard().beginUpdate();
    try
    {
      items.removeAll(source);

      int insertAt = successor != null ? items.indexOf(successor) : items.size();
      Checks.check(insertAt >= 0);

      final List<Object> toInsert = new ArrayList<>(source.size());
      for (final Object item : source)
      {
        toInsert.add(item);
      }

      items.addAll(insertAt, toInsert);
    }
    finally
    {
      items.getUpdateGuard().endUpdate();
    }

    binding.getTable().selectItems(source);
  }

  @Override
  public boolean canDropAt(@NotNull List source, int i, int widgetY)
  {
    return false;
  }

  @Override
  public void dropAt(@NotNull List source, int i, int widgetY)
  {
  }

  private ObservableItemList getModel()
  {
    return binding.getItems();
  }
}
