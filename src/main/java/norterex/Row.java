/*
 * A base class for one column of a row group. AbstractRowGroup sets width during measure and reads
 * it when painting and hit testing. Rows that are hidden or disabled are skipped by every walk
 * over the group. Subclasses supply sizing, painting, disposal and text; click handling does
 * nothing unless overridden.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class Row
{
    /**
     * Width of the content in pixels, written by the group's measure; the 3 pixels of padding on
     * each side are not included.
     */
    int width;
    boolean visible = true;
    private boolean enabled = true;

    protected Row()
    {
    }

    @NotNull
    protected abstract RowSize measure( @NotNull CellGrid grid, int rowIndex, boolean flag, GC gc, Display display, Event event );

    protected abstract void paint( KeyedNode node, @NotNull CellGrid grid, int rowIndex, int x, int y, int width, int lineOffset, int height, boolean hasSelection, boolean alternatingRows, boolean isScrolling, Color foregroundColor, Color defaultForegroundColor, GC gc, Display display, Event event );

    protected abstract void dispose();

    /**
     * Does nothing by default, so clicks and tooltips on this row have no effect unless a subclass
     * overrides it.
     */
    protected void visitAt( KeyedNode node, int x, TextAttributes attributes )
    {
    }

    public abstract void appendText( KeyedNode node, StringBuilder builder );

    public boolean getVisible()
    {
        return this.visible;
    }

    public void setVisible( boolean visible )
    {
        this.visible = visible;
    }

    public boolean getEnabled()
    {
        return this.enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }
}
