/*
 * Fans each drop event of a shared SWT drop target out to the listeners registered on its owner,
 * in registration order. For drag enter and drag over it clears the operation to DROP_NONE and
 * stops at the first listener that sets another one, so that listener alone decides the feedback.
 * Leave, operation-change and accept events are not forwarded.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;

class DropListenerDispatcher implements DropTargetListener
{
    final SharedDropTarget owner;
    DropListenerDispatcher(SharedDropTarget owner) { this.owner = owner; }

    @Override
    public void dragEnter(DropTargetEvent event)
    {
        // Reset first, so a value left by an earlier event cannot count as a listener accepting.
        event.detail = DND.DROP_NONE;
        for (Iterator i = owner.listeners.iterator(); i.hasNext();) {
            DropTargetListener listener = (DropTargetListener)i.next();
            listener.dragEnter(event);

            if (event.detail != DND.DROP_NONE) break;
        }
    }

    public void dragLeave(DropTargetEvent event)
    {
    }

    public void dragOperationChanged(DropTargetEvent event)
    {
    }

    @Override
    public void dragOver(DropTargetEvent event)
    {
        event.detail = DND.DROP_NONE;
        for (Iterator i = owner.listeners.iterator(); i.hasNext();) {
            DropTargetListener listener = (DropTargetListener)i.next();
            listener.dragOver(event);

            if (event.detail != DND.DROP_NONE) break;
        }
    }

    @Override
    public void drop(DropTargetEvent event)
    {
        // The check comes after each call, so the first listener always receives the drop; later
        // ones get it only while detail is DROP_NONE.
        for (Iterator i = owner.listeners.iterator(); i.hasNext();) {
            DropTargetListener listener = (DropTargetListener)i.next();
            listener.drop(event);

            if (event.detail != DND.DROP_NONE) break;
        }
    }

    public void dropAccept(DropTargetEvent event)
    {
    }
}
