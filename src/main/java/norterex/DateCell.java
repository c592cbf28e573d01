/*
 * Base column cell that shows one date per commit row. Subclasses pick which date through getDate,
 * and a shared DateFormatSource turns it into text. measure sizes the column from every row's
 * formatted date, paint right-aligns that text, and appendText writes the same text unaligned into
 * a buffer. Rows whose getDate returns null are skipped in all three.
 */
package norterex;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DateCell extends Row
{
    @Nullable
    protected abstract Date getDate(AbstractCommitNode node);
    /**
     * The formatter is fetched from this source on each format call rather than kept, so a
     * formatter change shows on the next measure or paint.
     */
    private final DateFormatSource preferences;

    protected DateCell(@NotNull DateFormatSource preferences)
    {
        this.preferences = preferences;
    }

    @NotNull
    @Override
    protected RowSize measure(@NotNull CellGrid s, int width, boolean measureHeightOnly,
                              GC gc, Display display, Event event)
    {
        Set<String> values = new HashSet<String>();
        // Scans every row index up to and including getLastRowIndex, and skips null rows.
        for (int i = 0; i <= s.getLastRowIndex(); i++)
        {
            AbstractCommitNode node = (AbstractCommitNode) s.getRow(i);
            if (node == null)
            {
                continue;
            }

            String dateText = formatDate(node);
            if (dateText == null)
            {
                continue;
            }

            // replace every digit with 9 before measuring the text widths
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < dateText.length(); j++)
            {
                char c = dateText.charAt(j);
                if (Character.isDigit(c))
                {
                    builder.append("9");
                }
                else
                {
                    builder.append(c);
                }
            }

            values.add(builder.toString());
        }

        // The width is that of the widest distinct masked text, and it stays 0 when no row has a
        // date.
        int dateWidth = 0;
        for (String dateText : values)
        {
            dateWidth = Math.max(dateWidth, gc.textExtent(dateText).x);
        }

        return new RowSize(dateWidth);
    }

    protected void drawDate(AbstractCommitNode node,
                            @NotNull CellGrid g, int imageBlockWidth, int left, int dy, int charWidth, int rowHeight, int renderedWidth,
                            boolean selected, boolean focused, boolean hovered, Color dfg, Color dbg,
                            GC gc, Display display, Event e)
    {
        String dateText = formatDate(node);
        if (dateText == null)
        {
            return;
        }

        // The text is right-aligned so that it ends at left + charWidth: with left 10, charWidth
        // 120 and a text 80 wide, it starts at x 50.
        int textWidth = gc.textExtent(dateText).x;
        // The foreground comes from the theme key returned by getColorKey and is looked up on each
        // draw.
        gc.setForeground(
            ThemeHelper.requireThemeColor(
                getColorKey(node),
                display));
        gc.drawText(dateText, left + charWidth - textWidth, dy);
    }

    @Nullable
    private String formatDate(AbstractCommitNode node)
    {
        Date date = getDate(node);
        if (date == null)
        {
            return null;
        }

        return this.preferences.getFormatter().format(date);
    }

    @Override
    protected void dispose()
    {
    }

    public void appendDate(AbstractCommitNode node, StringBuilder builder)
    {
        Date date = getDate(node);
        if (date == null)
        {
            return;
        }

        builder.append(
            this.preferences
                .getFormatter()
                .format(date));
    }

    /**
     * Theme colour key for the date text; subclasses may choose it per node, but this default
     * ignores the node.
     */
    @NotNull
    protected String getColorKey(AbstractCommitNode c)
    {
        return "graph.author";
    }

    @Override
    public void appendText(KeyedNode gl, StringBuilder builder)
    {
        this.appendDate((AbstractCommitNode) gl, builder);
    }

    @Override
    protected void paint(KeyedNode gl, @NotNull CellGrid g, int imageBlockWidth, int left, int dy, int charWidth, int rowHeight, int renderedWidth, boolean selected, boolean focused, boolean hovered, Color dfg, Color dbg, GC gc, Display display, Event e)
    {
        this.drawDate(
            (AbstractCommitNode) gl,
            g,
            imageBlockWidth,
            left,
            dy,
            charWidth,
            rowHeight,
            renderedWidth,
            selected,
            focused,
            hovered,
            dfg,
            dbg,
            gc,
            display,
            e);
    }
}
