/*
 * Drag policy that allows a drag only when x is 0, wraps the dragged items in a DragPayload and
 * supplies no transfer handler.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

final class TableDragPolicy implements DragSourcePolicy
{
  @Override
  public boolean canDragFrom(Table table, int x)
  {
    return x == 0;
  }

  @Override
  public @NotNull DragPayload createPayload(List items, int atX)
  {
    return DragPayload.of(items);
  }

  @Override
  public TransferHandler getTransferHandler()
  {
    return null;
  }
}
