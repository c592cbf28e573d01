/*
 * Drives one table's SWT drag source through its three events. dragStart asks TableDragSupport for
 * the items, then either reports a cancel or keeps the drag image and raises the shared dragging
 * flag. dragSetData checks the requested type against the known transfers and fills in the data.
 * dragFinished clears DragData, disposes the image, and reports the finish only when the flag was
 * raised.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;

class TableDragSourceListener extends DragSourceAdapter {


    final TableDragSupport support;
    final DragCallbacks callbacks;
    final java.util.List<Transfer> transfers;
    final TransferHandler handler;
    private Image dragImage;


    TableDragSourceListener(TableDragSupport dragSupport, DragCallbacks callbacks, List<Transfer> transfers, TransferHandler transferHandler) {
        this.support = dragSupport;
        this.callbacks = callbacks;
        this.transfers = transfers;
        this.handler = transferHandler;
    }

    public void dragStart(final DragSourceEvent event) {

        final java.util.List items = support.findDragItems(event);
        if (items == null) {

            if (callbacks != null) {
                callbacks.dragCanceled();
            }

            return;
        }

        // -- we can start

        TableDragSupport.LOG.debug("drag start");

        // image is disposed on finished()
        if (dragImage != null) {
            // A non-null image here was kept by an earlier start and not released by dragSetData
            // or dragFinished.
            dragImage.dispose();
        }
        dragImage = event.image;

        if (callbacks != null) {
            callbacks.dragStarted(items);
        }

        // The flag is raised only after a successful start, so dragFinished reports a finish only
        // for drags that actually began.
        support.dragging = true;
    }

    public void dragSetData(final DragSourceEvent e) {
        // -- check target

        boolean doit = false;
        // The loop does not stop at the first match; any supported transfer sets doit.
        for (final Transfer t : transfers) {
            if (t.isSupportedType(e.dataType)) {
                doit = true;
            }
        }

        if (!doit) {
            e.doit = false;

            if (dragImage != null) {
                dragImage.dispose();
                dragImage = null;
            }

            TableDragSupport.LOG.debug("drag set data - error");
            return;
        }

        // -- prepare data

        e.data = new String[]{""};

        // The handler's transfer is also in transfers, because TableDragSupport adds it. Any other
        // accepted type keeps the placeholder array.
        if (handler != null && handler.getTransfer().isSupportedType(e.dataType)) {

            final Object raw = DragData.getData();
            if (raw instanceof List) {
                e.data = handler.convertData((List)raw);
            }
        }

        TableDragSupport.LOG.debug("drag set data");
    }

    public void dragFinished(final DragSourceEvent e) {

        TableDragSupport.LOG.debug("drag finished");

        // release the dragged items
        DragData.clear();

        // image to dispose - always
        if (dragImage != null) {
            dragImage.dispose();
            dragImage = null;
        }


        // callbacks
        if (support.dragging && callbacks != null) {
            // The flag is cleared before the callback, so a second dragFinished does not report
            // again.
            support.dragging = false;
            callbacks.dragFinished();
        }
    }

}
