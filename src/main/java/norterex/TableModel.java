/*
 * Supplies an AcceleratorTable with a column title, alignment, resizability and an optional
 * comparator, and handles per-row label text, cell painting, item updates and mouse presses, each
 * given the row's model object; attach and detach take the table itself.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TableModel {

    void attach(@NotNull AcceleratorTable parent);

    void detach(@NotNull AcceleratorTable parent);

    String getColumnTitle();

    boolean isRightAligned();

    boolean isResizable();

    @Nullable RowComparator getComparator();

    @NotNull String getLabel(@NotNull Object object);

    void paintCell(@NotNull Object object, int column, @NotNull TextAttributes attr);

    void updateItem(@NotNull TableItem item, int column, @NotNull Object object);

    void onMouseDown(@NotNull Event event, @NotNull Object object);

    void onMouseUp(@NotNull Event event, @NotNull Object object);
}
