package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class that enables dragging from a table and handles drag operations on the
 * selected objects. Links a drag source with a {@link AcceleratorTable table}.
 */
public final class TableDragSupport {

    /**
     * Static logger that TableDragSourceListener also uses.
     */
    static final Logger2 LOG = LoggerFactory.getLogger("q.table.dnd");

    private final AcceleratorTable host;
    private final DragSourcePolicy policy;

    // Set when a drag has started, so that the finish callback is only called after a start.
    boolean dragging;

    /**
     * Enables dragging from a table.
     *
     * @param host   the table to drag from
     * @param dndOps the allowed drag operations
     * @param policy supports drag&drop a number of objects. Calls back for help in some drag/drop operations.
     */
    public static void install(@NotNull final AcceleratorTable host, final int dndOps, @NotNull final DragSourcePolicy policy) {
        if (host == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (policy == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }

        TableDragSupport.install(host, dndOps, policy, null);
    }

    /**
     * Enables dragging from a table.
     *
     * @param host      the table to drag from
     * @param dndOps    the allowed drag operations
     * @param callbacks the callback object for drag events. Can be <tt>null</tt>.
     * @param policy    supports drag&drop a number of objects. Calls back for help in some drag/drop operations.
     */
    public static void install(@NotNull final AcceleratorTable host, final int dndOps, @NotNull final DragSourcePolicy policy, @Nullable final DragCallbacks callbacks) {
        if (host == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (policy == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }

        // The object stays alive only through the listener it registers; nothing holds the
        // returned instance.
        new TableDragSupport(host, policy, dndOps, callbacks);
    }

    /**
     * @param host   the table
     * @param policy DS policy instance
     * @param dndOps the allowed drag operations
     * @param cb     callbacks
     */
    private TableDragSupport(@NotNull final AcceleratorTable host, @NotNull final DragSourcePolicy policy, final int dndOps, @Nullable final DragCallbacks cb) {
        if (host == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (policy == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        this.host = host;
        this.policy = policy;

        // The default transfer comes first; the optional handler transfer is added after it.
        final List<Transfer> transfers = new ArrayList<>(2);
        // setting the default transfer
        transfers.add(DropTypes.getTransfer());

        @Nullable
        final TransferHandler transferHandler = policy.getTransferHandler();
        if (transferHandler != null) {
            transfers.add(transferHandler.getTransfer());
        }

        host.addDragSource(dndOps, transfers.toArray(new Transfer[transfers.size()]), new TableDragSourceListener(this, cb, transfers, transferHandler));
    }

    /////////////////////////////////////////////////////////////////////
    // eval of region for start dragging
    /////////////////////////////////////////////////////////////////////


    @Nullable
    final List findDragItems(final DragSourceEvent event) {

        // -- check cell

        event.doit = false; // we cancel event, until we start
        final Table ctrl = host.getTable();

        // Returns null when the cursor is not over a row, so no drag starts.
        final TableItem item = ctrl.getItem(new Point(event.x, event.y));
        if (item == null) {
            return null;
        }

        boolean haveColumn = false;
        int colIdx = -1;

        // Uses <= so the index runs one past the column count; any index whose bounds contain the
        // point is offered to the policy.
        for (int i = 0; i <= host.getColumnDefinitions().size(); i += 1) {
            final Rectangle bounds = item.getBounds(i);
            if (bounds.contains(event.x, event.y)) {

                if (policy.canDragFrom(ctrl, i)) {
                    haveColumn = true;
                    colIdx = i;
                    break;
                }
            }
        }

        if (!haveColumn) {
            return null;
        }

        // -- get items - stop if payload empty.

        final List allItems = host.getSelectedRows();
        if (allItems.isEmpty()) {
            return null;
        }

        // Receives the index of the column under the cursor that the policy accepted.
        final DragPayload payload = policy.createPayload(allItems, colIdx);

        final List items = payload.getItems();
        // The policy may filter everything out, which cancels the drag here.
        if (items.isEmpty()) {
            return null;
        }

        // -- set the drag image, if any

        final Image feedback = payload.getImage();
        if (feedback != null) {
            event.image = feedback;
            event.offsetX = payload.getOffsetX();
            event.offsetY = payload.getOffsetY();
        }

        // -- we pass the data to a static wrapper

        DragData.setData(items);

        // we are ok, and we can start
        event.doit = true;
        // doit is true only on this path, and every early return leaves it false.
        return items;
    }
}
