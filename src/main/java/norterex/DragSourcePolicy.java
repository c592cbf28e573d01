/*
 * Decides which table column may start a drag, builds the payload from the selected rows, and may
 * add a second transfer type.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DragSourcePolicy {

    boolean canDragFrom(Table table, int column);

    @NotNull
    DragPayload createPayload(List items, int colIdx);

    @Nullable
    TransferHandler getTransferHandler();
}
