/*
 * Keeps one SWT DropTarget per table, stored in the table's data under a fixed key. The first
 * registration creates a move-only target with the given transfer and a dispatcher that forwards
 * events to listeners in registration order; later registrations add their transfer type if
 * missing and append the listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Shares one DropTarget of a table among multiple listeners.
 */
public final class SharedDropTarget
{
    /**
     * Read by DropListenerDispatcher; earlier entries get the first chance to accept a drag.
     */
    final List listeners = new ArrayList();
    private final DropTarget dropTarget;

    public static void register(@NotNull Table table, @NotNull Transfer transfer, @NotNull DropTargetListener listener)
    {
        SharedDropTarget target = (SharedDropTarget)table.getData("drop.multiListner");
        if (target != null) {
            final List list = new ArrayList(Arrays.asList(target.dropTarget.getTransfer()));
            // Transfer types are merged without duplicates, compared by equals.
            if (!list.contains(transfer)) {
                list.add(transfer);
                target.dropTarget.setTransfer((Transfer[])list.toArray(new Transfer[list.size()]));
            }
        } else {
            final DropTarget dt = new DropTarget(table, DND.DROP_MOVE);
            // The auto-scroll drop effect is set on every platform except Mac.
            if (!Platform2.isMac()) {
                dt.setDropTargetEffect(new AutoScrollDropEffect(table));
            }
            dt.setTransfer(new Transfer[] {transfer});
            target = new SharedDropTarget(dt);
            // Kept on the table so later calls reuse it, since SWT allows only one DropTarget per
            // control.
            table.setData("drop.multiListner", target);
        }
        // Duplicates are not checked, so a listener registered twice is called twice.
        target.listeners.add(listener);
    }

    private SharedDropTarget(DropTarget dropTarget)
    {
        this.dropTarget = dropTarget;
        dropTarget.addDropListener(new DropListenerDispatcher(this));
    }
}
