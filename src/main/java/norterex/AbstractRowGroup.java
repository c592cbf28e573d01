/*
 * Lays out a group of rows side by side in one table cell and paints, hit-tests, disposes and
 * copies them as text. measure sizes every visible, enabled row: fixed rows get their preferred
 * width and one row without a preferred width stretches to fill what is left. drawCell and
 * handleClick then walk the same rows left to right through iterateVisibleRows, using the widths
 * that measure stored in each row. So measure must run before either of them. One row is the
 * anchor, which two of the background modes treat specially.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractRowGroup implements CellRenderer
{
	/**
	 * Public gap constant, which is 1 pixel on Mac and 3 elsewhere; drawCell also passes it to the
	 * background setting's getValue.
	 */
	public static final int rowGap = Platform2.isMac() ? 1 : 3;
	/**
	 * Read on every drawCell call, so a changed setting applies at the next paint; the modes are
	 * 1, 2 and 3, and any other value gives a plain background.
	 */
	private static final com.miratra.q.core.prop.IntProperty BACKGROUND_SETTING = new LogGraphBackgroundOption();
	private final List rows;
	private final Row anchorRow;

	protected AbstractRowGroup( List rows, Row anchorRow )
	{
		// The anchor must be one of the rows; otherwise the background modes that compare against
		// it would have no anchor to match.
		Assertions.check( rows.contains( anchorRow ) );
		// Copies the list, so later changes to the caller's list do not change this group.
		this.rows = new ArrayList( rows );
		this.anchorRow = anchorRow;
	}

	/**
	 * Returns the x offset where the last visible CachedGraphPainter row starts, after its left
	 * padding, or 0 if there is none. For example, a 100-pixel row followed by a graph row gives
	 * 3+100+3 = 106, then 109, so it returns 109.
	 */
	@Override
	public final int measure( CellGrid grid, int maxWidth, int rowIndex, boolean flag, GC gc, Display display, Event event )
	{
		Row stretchRow = null;
		int w = 0;
		int graphIndex = 0;

		for (Iterator iterator = rows.iterator(); iterator.hasNext();)
		{
			Row row = (Row)iterator.next();

			if (!row.visible || !row.getEnabled())
				continue;

			// Each row takes 3 pixels of padding before and after its content, which matches the
			// width + 6 used when painting.
			w = w + 3;

			if (row instanceof CachedGraphPainter)
				graphIndex = w;

			RowSize rowSize = row.measure(grid, rowIndex, flag, gc, display, event);

			// A row without a preferred width takes the remaining space
			if (rowSize.preferredWidth == null)
			{
				// Only one row in the group may lack a preferred width.
				Assertions.check(stretchRow == null);

				stretchRow = row;
			}
			else
			{
				row.width = rowSize.preferredWidth.intValue();

				w += rowSize.preferredWidth.intValue();
			}

			w += 3;
		}

		// Stretch width example: with maxWidth 500, one 100-pixel row and the stretch row, w =
		// 112, so the stretch row gets 388. The painted widths then add up to 500. If the fixed
		// rows overflow, the stretch row gets 0 instead of a negative width.
		if (stretchRow != null)
			stretchRow.width = Math.max(0, maxWidth - w);

		return graphIndex;
	}

	@Override
	public void drawCell( KeyedNode node, CellGrid grid, int rowIndex, int y, int lineOffset, int height,
			boolean flag, boolean flag2, boolean isScrolling, Color foregroundColor, Color defaultForegroundColor, Color backgroundColor, Color alternateBackgroundColor, GC gc, Display display, Event event )
	{
		final int bg = BACKGROUND_SETTING.getValue(rowGap);
		// Mode 1 alternates colors by table row. Mode 2 alternates by column, keeping the anchor's
		// parity on the normal color. Mode 3 keeps only the anchor on the normal color. If the
		// anchor is hidden, anchorIndex is -1, and -1 % 2 is -1, which never equals index % 2, so
		// in mode 2 every column gets the alternate color.
		iterateVisibleRows(0, (row, anchorIndex, index, x) -> {
			if (bg == 1) {
				if ((rowIndex % 2) == 1) {
					gc.setBackground(alternateBackgroundColor);
				} else {
					gc.setBackground(backgroundColor);
				}
			} else if (bg == 2) {
				if ((anchorIndex % 2) != (index % 2)) {
					gc.setBackground(alternateBackgroundColor);
				} else {
					gc.setBackground(backgroundColor);
				}
			} else if (bg == 3) {
				if (anchorRow == row) {
					gc.setBackground(backgroundColor);
				} else {
					gc.setBackground(alternateBackgroundColor);
				}
			} else {
				gc.setBackground(backgroundColor);
			}


            // Each row is padded by 3 pixels on both sides
            gc.fillRectangle(x, y, row.width + 6, height);


            // Content starts 3 pixels inside the filled rectangle and gets the width computed by
            // measure.
            row.paint(node, grid, rowIndex, x + 3, y, row.width, lineOffset, height, flag, flag2, isScrolling, foregroundColor, defaultForegroundColor, gc, display, event);
        });
	}

	/**
	 * Skips hidden or disabled rows, so only rows that the iteration and painting code can reach
	 * are disposed.
	 */
	@Override
	public void dispose()
	{
		for (Iterator iterator = this.rows.iterator(); iterator.hasNext();)
		{
			Row row = (Row)iterator.next();

			if (!row.visible)
				continue;

			if (!row.getEnabled())
				continue;

			row.dispose();
		}
	}

	/**
	 * Forwards the click to the row whose span [x, x + width] contains clickX; on a shared
	 * boundary, both adjacent rows receive it.
	 */
	@Override
	public final void handleClick( @NotNull KeyedNode node, int clickX, @NotNull TextAttributes attributes )
	{
        iterateVisibleRows(0, (row, anchorIndex, index, x) -> {
            if ((x <= clickX) && (clickX <= x + row.width)) {
                row.visitAt(node, clickX, attributes);
            }
        });
	}

	/**
	 * Writes one line: the texts of the visible, enabled rows joined by tabs and ending in a
	 * newline. A group with no such rows writes just the newline.
	 */
	@Override
	public void appendText( @NotNull KeyedNode node, StringBuilder builder )
	{
		boolean visible = false;

		for (Iterator iterator = this.rows.iterator(); iterator.hasNext();)
		{
			Row row = (Row)iterator.next();

			if (!row.visible)
				continue;

			if (!row.getEnabled())
				continue;

			if (visible)
				builder.append('\t');

			row.appendText( node, builder );
			visible = true;
		}
		builder.append('\n');
	}

	/**
	 * Makes two passes. The first finds the anchor's position among the visible, enabled rows, so
	 * every callback already knows it. The second calls the visitor for each such row and advances
	 * x by the row's width plus 6 pixels of padding.
	 */
	private void iterateVisibleRows(int x, RowVisitor visitor)
	{
		int visibleRows = 0;

		int anchorIndex = -1;

		for (Iterator iterator = this.rows.iterator(); iterator.hasNext();)
		{
			Row row = (Row)iterator.next();

			if (!row.visible)
				continue;

			if (!row.getEnabled())
				continue;

			if (row == this.anchorRow)
				anchorIndex = visibleRows;

			visibleRows++;
		}

		int rowCount = 0;

		for (Iterator iterator = this.rows.iterator(); iterator.hasNext();)
		{
			Row row = (Row)iterator.next();

			if (!row.visible)
				continue;

			if (!row.getEnabled())
				continue;

			visitor.iterate(row, anchorIndex, rowCount, x);

			rowCount++;

			x += row.width + 6;
		}
	}
}
