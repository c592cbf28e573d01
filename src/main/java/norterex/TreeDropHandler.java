package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the rows of a table a target for items dragged inside the application. The pointer over
 * the middle third of a row asks the policy to drop onto that row; over the rest of the row it asks
 * to move the items to that row. The table's caret shows which one a drop would do.
 */
final class TreeDropHandler extends DropTargetAdapter {

    private final AbstractTable view;
    private final DropHandler policy;

    /**
     * Installs the handler on the table's control; it lives as long as the control.
     */
    static void install(@NotNull AbstractTable view, @NotNull DropHandler policy) {
        new TreeDropHandler(view, policy);
    }

    private TreeDropHandler(@NotNull AbstractTable view, @NotNull DropHandler policy) {
        this.view = view;
        this.policy = policy;
        final DropTarget target = new DropTarget(view.getControl(), DND.DROP_MOVE);
        target.setTransfer(DropTypes.getTransfer());
        target.addDropListener(this);
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        event.feedback = DND.FEEDBACK_SCROLL;
        final DropPosition position = evaluate(event);
        if (position == null) {
            event.detail = DND.DROP_NONE;
            view.setCaret(-1, null);
        } else {
            event.detail = DND.DROP_MOVE;
            view.setCaret(rowAt(event), position);
        }
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        view.setCaret(-1, null);
    }

    @Override
    public void drop(DropTargetEvent event) {
        // The pointer is evaluated again, as the rows may have changed since the last dragOver.
        final DropPosition position = evaluate(event);
        view.setCaret(-1, null);
        if (position == null) {
            event.detail = DND.DROP_NONE;
            return;
        }

        final List items = (List) DragData.getData();
        final int row = rowAt(event);
        if (position == DropPosition.at) {
            policy.dropAt(items, row, toControl(event).x);
        } else {
            policy.dropOn(items, row);
        }
        view.focusTable();
    }

    /**
     * {@link DropPosition#at} for a drop onto the row, {@link DropPosition#before} for a move to it,
     * null when the policy takes neither or no list of items is dragged.
     */
    @Nullable
    private DropPosition evaluate(@NotNull DropTargetEvent event) {
        final Object data = DragData.getData();
        if (!(data instanceof List)) {
            return null;
        }

        final List items = (List) data;
        final int row = rowAt(event);
        if (row < 0) {
            return null;
        }

        final Point point = toControl(event);
        final int height = view.getRowHeight();
        final int offset = point.y - view.getItemY(row);
        final int edge = height / 3;
        if (offset >= edge && offset <= height - edge && policy.canDropAt(items, row, point.x)) {
            return DropPosition.at;
        }
        return policy.canDropOn(items, row) ? DropPosition.before : null;
    }

    private int rowAt(@NotNull DropTargetEvent event) {
        return view.indexAt(toControl(event).y);
    }

    @NotNull
    private Point toControl(@NotNull DropTargetEvent event) {
        // Event coordinates are relative to the display.
        final Control control = view.getControl();
        return control.toControl(event.x, event.y);
    }
}
