/*
 * Decides where dragged items go as they hover over a table and passes the drop to a DropHandler.
 * computeFeedback runs during the drag, picks either an insert position or a row to drop onto,
 * stores it and returns the matching SWT feedback; dropItems then uses the values stored by the
 * last computeFeedback call. After each computeFeedback at most one of dropIndex and itemIndex is
 * non-negative.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

public final class TableDropPositioner extends AbstractTableDropHandler
{
    private final DropHandler handler;
    private int dropIndex;
    private int itemIndex;

    public static void attach(@NotNull AcceleratorTable table, @NotNull DropHandler handler)
    {
        new TableDropPositioner(table, handler);
    }

    private TableDropPositioner(@NotNull AcceleratorTable table, @NotNull DropHandler handler)
    {
        super(table);
        Assertions.check(!table.isDisposed());
        this.handler = handler;
    }

    @Override
    protected int computeFeedback(@NotNull List items, @NotNull Point position, @NotNull AcceleratorTable table)
    {
        final Table t = table.getTable();
        // onItem is the row under the pointer, or -1 when there is none or the handler refuses a
        // drop onto it.
        int onItem = -1;
        final TableItem item = t.getItem(position);
        if (item != null) {
            onItem = t.indexOf(item);
            if (!handler.canDropAt(items, onItem, position.x))
                onItem = -1;
        }

        int index = findRowIndex(position, t);
        // findRowIndex encodes after row r as -1-r, so negating gives r+1. Example: the lower half
        // of row 2 gives -3, so dropIndex is 3.
        dropIndex = index >= 0 ? index : -index;
        Assertions.check(dropIndex >= 0);

        // Inserting is preferred when the handler accepts it; otherwise only a drop onto the row
        // remains.
        if (handler.canDropOn(items, dropIndex)) {
            // the middle third of a row drops onto the row, the rest inserts between rows
            if (item != null && onItem >= 0) {
                final Rectangle bounds = item.getBounds();
                // Example: a 30-pixel row gives edge 10, so y from bounds.y+10 to bounds.y+20
                // selects the row.
                final int edge = bounds.height/3;
                if (MathUtil.inRange(bounds.y+edge, position.y, bounds.y+bounds.height-edge)) {
                    itemIndex = onItem;
                    dropIndex = -1;
                    return DND.FEEDBACK_SELECT;
                }
            }
            itemIndex = -1;
            // Matches findRowIndex: the upper half inserts before the row, the lower half after
            // it.
            return index >= 0 ? DND.FEEDBACK_INSERT_BEFORE : DND.FEEDBACK_INSERT_AFTER;
        } else {
            // Insert refused: fall back to the row under the pointer if it takes a drop onto
            // itself, else no drop.
            dropIndex = -1;
            itemIndex = onItem;
            if (onItem >= 0)
                return DND.FEEDBACK_SELECT;
            return DND.FEEDBACK_NONE;
        }
    }

    @Override
    protected void dropItems(@NotNull List items, int op, @NotNull AcceleratorTable table)
    {
        // The row count is checked again at drop time; a stored index past it makes the drop do
        // nothing.
        if (dropIndex >= 0) {
            if (dropIndex > table.getRowCount())
                return;
            handler.dropOn(items, dropIndex);
        } else {
            if (itemIndex >= 0) {
                if (itemIndex >= table.getRowCount())
                    return;
                handler.dropAt(items, itemIndex, op);
            }
        }
    }

    // returns the row to insert before, or -1-row to insert after that row
    private int findRowIndex(Point point, Table t)
    {
        final TableItem item = t.getItem(point);
        if (item != null) {
            int rowIndex = t.indexOf(item);
            Assertions.check(rowIndex >= 0);
            final Rectangle bounds = item.getBounds();
            // Below the row's middle means after it. Example: a row at y 80 of height 20 with
            // index 4, pointer at y 95, gives -5.
            final int edge = bounds.y+bounds.height/2;
            if (point.y > edge)
                rowIndex = -1-rowIndex;
            return rowIndex;
        }
        // No row under the pointer: an empty table inserts at 0, a point above the last row's
        // bottom inserts at 0, and one below all rows goes after the last row.
        final int count = t.getItemCount();
        if (count == 0)
            return 0;

        final int lastRow = count-1;
        final TableItem lastItem = t.getItem(lastRow);
        final Rectangle bounds = lastItem.getBounds();
        if (point.y < bounds.y+bounds.height)
            return 0;
        return -1-lastRow;
    }
}
