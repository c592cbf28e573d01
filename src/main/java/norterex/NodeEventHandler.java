package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Paths, items and views are annotated non-null; the Event arguments are not.
 */
public interface NodeEventHandler {
    void updateItem(@NotNull TreeNode path, @NotNull TreeItem item);

    /** Called on the tree's SWT.MeasureItem event for the item of the path. */
    void measureItem(@NotNull TreeNode path, Event event);

    /** Called on the tree's SWT.PaintItem event for the item of the path. */
    void paintItem(@NotNull TreeNode path, Event event);

    void onTreeChanged(@NotNull AbstractNodeTree view);
}
