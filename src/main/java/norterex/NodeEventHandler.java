package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Paths, items and views are annotated non-null; the Event arguments are not.
 */
public interface NodeEventHandler {
    void treeItemSelected(@NotNull TreeNode path, @NotNull TreeItem item);

    void mouseDown(@NotNull TreeNode path, Event event);

    void mouseUp(@NotNull TreeNode path, Event event);

    void viewChanged(@NotNull AbstractNodeTree view);
}
