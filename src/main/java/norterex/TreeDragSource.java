package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enables dragging the selected rows of a graph table, the way {@link TableDragSupport} does for
 * an {@link AcceleratorTable}. Each dragged row travels as a {@link PlaceholderRenderer} holding
 * the row, unless the caller gives items for the dragged rows (a pressed branch label), which
 * travel in their place.
 */
final class TreeDragSource extends DragSourceAdapter {

    private final AbstractTable view;
    private final Function<List, List> extraItems;
    @Nullable
    private final DragCallbacks callbacks;
    /**
     * Set when a drag has started, so that the finish callback is only called after a start.
     */
    private boolean dragging;

    /**
     * Enables dragging from the table; the drag source lives as long as the table's control.
     *
     * @param operations the allowed drag operations
     * @param extraItems gives the items dragged in place of the given rows, none to drag the rows
     * @param colors     the color scheme the rows are painted with; no drag image is drawn here
     */
    static void start(@NotNull AbstractTable view, int operations, @NotNull Function<List, List> extraItems,
                      @Nullable DragCallbacks callbacks, @NotNull Supplier<CommitGraphColorScheme> colors) {
        TreeDragSource listener = new TreeDragSource(view, extraItems, callbacks);
        DragSource source = new DragSource(view.getControl(), operations);
        source.setTransfer(new Transfer[]{DropTypes.getTransfer()});
        source.addDragListener(listener);
    }

    private TreeDragSource(@NotNull AbstractTable view, @NotNull Function<List, List> extraItems, @Nullable DragCallbacks callbacks) {
        this.view = view;
        this.extraItems = extraItems;
        this.callbacks = callbacks;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // A drag starts on a selected row; a row pressed that isn't selected yet (the table selects it when the
        // button is released) is selected first and dragged alone.
        int index = view.indexAt(event.y);
        if (index >= 0 && !view.getSelectedItems().contains(view.getItem(index))) {
            view.setSelectedItems(false, List.of(view.getItem(index)));
        }
        List rows = view.getSelectedItems();
        if (index < 0 || rows.isEmpty() || !rows.contains(view.getItem(index))) {
            event.doit = false;
            if (callbacks != null) {
                callbacks.dragCanceled();
            }
            return;
        }

        List items = new ArrayList(extraItems.apply(rows));
        if (items.isEmpty()) {
            for (Object row : rows) {
                items.add(new PlaceholderRenderer((RowKey) row));
            }
        }
        DragData.setData(items);
        if (callbacks != null) {
            callbacks.dragStarted(items);
        }
        dragging = true;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // The items themselves stay in DragData; the transfer carries only a marker.
        event.data = new String[]{""};
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        DragData.clear();
        if (dragging && callbacks != null) {
            dragging = false;
            callbacks.dragFinished();
        }
    }
}
