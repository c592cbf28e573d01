/*
 * Column cell that shows each commit's shortened id, left-aligned, and writes the same text for
 * copying. The column width depends only on the font, not on the rows. Nodes whose getComparator
 * returns null show nothing and append nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public class ObjectIdCell extends Row
{
    @NotNull
    @Override
    protected RowSize measure(@NotNull CellGrid s, int width, boolean measureHeightOnly, GC gc, Display display, Event event)
    {
        int maxIdWidth = 0;

        // Measures sixteen strings, one for each hex digit from 0 to f, each made of
        // SHORT_SHA_LENGTH copies of that digit, and keeps the widest. This lets the column fit an
        // id made of the widest digit in a proportional font without looking at any row.
        for (int i = 0; i < 16; i++)
        {
            maxIdWidth = Math.max(
                maxIdWidth,
                gc.textExtent(
                    TextUtils.padEnd(
                        "",
                        ShortSha.SHORT_SHA_LENGTH,
                        Integer.toHexString(i).charAt(0)))
                    .x);
        }

        return new RowSize(maxIdWidth);
    }

    protected void drawId(AbstractCommitNode node,
                          @NotNull CellGrid g, int imageBlockWidth, int left, int dy, int charWidth, int rowHeight, int renderedWidth,
                          boolean selected, boolean focused, boolean hovered, Color dfg, Color dbg,
                          GC gc, Display display, Event e)
    {
        // Without a comparator there is no id to shorten, so the cell stays blank.
        TextSource2 comparator = node.getComparator();
        if (comparator == null)
        {
            return;
        }

        gc.drawText(
            ShortSha.shortenSource(comparator),
            left,
            dy);
    }

    @Override
    protected void dispose()
    {
    }

    public void appendId(AbstractCommitNode node, StringBuilder builder)
    {
        TextSource2 comparator = node.getComparator();
        if (comparator == null)
        {
            return;
        }

        // Uses the same ShortSha.shortenSource call as drawId, so the copied text matches what is
        // drawn.
        builder.append(
            ShortSha.shortenSource(comparator));
    }

    @Override
    public void appendText(KeyedNode gl, StringBuilder builder)
    {
        this.appendId((AbstractCommitNode) gl, builder);
    }

    @Override
    protected void paint(KeyedNode gl, @NotNull CellGrid g, int imageBlockWidth, int left, int dy, int charWidth, int rowHeight, int renderedWidth, boolean selected, boolean focused, boolean hovered, Color dfg, Color dbg, GC gc, Display display, Event e)
    {
        this.drawId((AbstractCommitNode) gl, g, imageBlockWidth, left, dy, charWidth, rowHeight, renderedWidth, selected, focused, hovered, dfg, dbg, gc, display, e);
    }
}
