/*
 * Receives drops of a dragged List on a table. The constructor registers a DropForwarder, which
 * routes drag-over and drop events here, and subclasses turn the list and the pointer position
 * into feedback or a drop. A payload that is not a List gets no feedback on drag-over and is
 * refused on drop.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

abstract class AbstractTableDropHandler
{
  private final AcceleratorTable host;

  protected abstract int computeFeedback(@NotNull List<?> items, @NotNull Point tablePoint, @NotNull AcceleratorTable host);

  protected abstract void dropItems(@NotNull List<?> items, int rowIndex, @NotNull AcceleratorTable host);

  protected AbstractTableDropHandler(@NotNull AcceleratorTable host)
  {
    this.host = host;

    SharedDropTarget.register(host.getTable(), DropTypes.getTransfer(), new DropForwarder(this));
  }

  final void handleDragOver(DropTargetEvent e)
  {
    final Object payload = DragData.getData();
    if (!(payload instanceof List<?>))
    {
      return;
    }
    int feedback = computeFeedback((List) payload, toTablePoint(e), host);
    if (feedback != DND.FEEDBACK_NONE)
    {
      // Feedback is added rather than replaced, so flags set before this call stay. FEEDBACK_NONE
      // leaves the event untouched.
      e.feedback |= feedback;
      e.detail = DND.DROP_MOVE;
    }
  }

  final void handleDrop(DropTargetEvent e)
  {
    final Object payload = DragData.getData();
    if (!(payload instanceof List<?>))
    {
      e.detail = DND.DROP_NONE;
      return;
    }
    final Point at = toTablePoint(e);
    dropItems((List) payload, at.x, host);
    host.setFocus();
  }

  private Point toTablePoint(DropTargetEvent e)
  {
    final Table table = (Table) host.getControl();
    // Event coordinates are display-relative, so they are mapped into the table's own coordinates.
    return table.getDisplay().map(null, table, e.x, e.y);
  }
}
