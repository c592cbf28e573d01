/*
 * Drag policy shared by both chooser tables: it decides where a drag may begin and wraps the
 * dragged rows in a payload.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

class DualTableDropPolicy implements DragSourcePolicy
{
    final DualTableChooser owner;

    DualTableDropPolicy(DualTableChooser owner) { this.owner = owner; }

    @Override
    public boolean canDragFrom(Table table, int row)
    {
        // A drag is allowed only when row is 0.
        return row == 0;
    }

    @Override
    @NotNull
    public DragPayload createPayload(List list, int row)
    {
        final DragPayload payload = DragPayload.of(list);
        return payload;
    }

    @Override
    public TransferHandler getTransferHandler()
    {
        // No transfer handler is given; the result is null.
        return null;
    }
}
