package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Measures and paints the cells of one row kind in a row grid, and handles clicks on them.
 */
public interface CellRenderer {
    /**
     * Returns the width the cell needs, at most maxWidth.
     */
    int measure(CellGrid grid, int maxWidth, int rowIndex, boolean flag, GC gc, Display display, Event event);

    void drawCell(KeyedNode node, CellGrid grid, int rowIndex, int y, int lineOffset, int height, boolean flag,
        boolean flag2, boolean isScrolling, Color foregroundColor, Color defaultForegroundColor, Color backgroundColor,
        Color alternateBackgroundColor, GC gc, Display display, Event event);

    /**
     * Frees the resources the renderer holds.
     */
    void dispose();

    void handleClick(@NotNull KeyedNode node, int clickX, @NotNull TextAttributes attributes);

    /**
     * Appends the text of the cell, as for copying it.
     */
    void appendText(@NotNull KeyedNode node, StringBuilder builder);
}
