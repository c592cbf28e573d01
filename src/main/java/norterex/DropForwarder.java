/*
 * Adapts SWT drop target callbacks to an AbstractTableDropHandler, passing on only drag-over and
 * drop. Apart from dragEnter, the other callbacks leave the event alone.
 */
package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;

class DropForwarder implements DropTargetListener
{
  final AbstractTableDropHandler handler;

  DropForwarder(AbstractTableDropHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void dragEnter(DropTargetEvent event)
  {
    // Prefer a copy when the source offers one; otherwise the detail chosen by SWT stays.
    if ((event.operations & DND.DROP_COPY) != 0)
    {
      event.detail = DND.DROP_COPY;
    }
  }

  @Override
  public void dragLeave(DropTargetEvent event)
  {
    // Do nothing
  }

  @Override
  public void dragOperationChanged(DropTargetEvent event)
  {
    // Do nothing
  }

  @Override
  public void dragOver(DropTargetEvent event)
  {
    // Feedback is reset on each drag-over before the handler adds its own flags.
    event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
    handler.handleDragOver(event);
  }

  @Override
  public void dropAccept(DropTargetEvent event)
  {
    // Do nothing
  }

  @Override
  public void drop(DropTargetEvent event)
  {
    handler.handleDrop(event);
  }
}
