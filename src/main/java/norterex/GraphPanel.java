/*
 * A table that paints each item through one CellRenderer and also sends it tooltip hit tests,
 * copy-as-text and disposal. Before each paint, beforePaint builds a GraphRowContext for the
 * visible range and asks the renderer to measure. This stores the x offset that cellAt later
 * subtracts, and the context that paintRow passes to the renderer, so painting relies on
 * beforePaint having run. Ctrl plus key code 67 copies every item as text to the clipboard.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

public class GraphPanel extends AbstractTable
{
	private static final Accelerator COPY_SHORTCUT = Accelerator.of( KeyModifiers.CONTROL, 67 );

	private final CellRenderer rowRenderer;
	private CellGrid renderContext;
	private boolean alternatingRows = true;
    private int offset;

	/**
	 * Registers default colors by key: system colors, fixed constants, five connector colors made
	 * with RgbColor.adjust, and fixed RGB colors for tags, branches, the head arrow and authors.
	 */
	public static void registerSettings( ColorRegistry cs )
	{
        cs.putSystemColor("graph.dot", SWT.COLOR_BLACK);

        cs.putSystemColor("graph.connector.available", SWT.COLOR_BLACK);
        cs.putColor("graph.connector.unavailable", ColorConstants.GRAY_192);
        cs.putSystemColor("graph.connector.head", SWT.COLOR_BLACK);
        cs.putColor("graph.connector.canonical", ColorConstants.LIGHT_BLUE);
        cs.putColor("graph.connector.multiple", ColorConstants.BASE_D);
        cs.putColor("graph.connector.other", ColorConstants.GRAY_192);

        cs.putColor("graph.connector.1", makeColor(0xFF, 0x00, 0x20, 0.5D, 0.9D));

        cs.putColor("graph.connector.2", makeColor(0x80, 0xFF, 0x00, 0.6D, 0.7D));

        cs.putColor("graph.connector.3", makeColor(0x00, 0x00, 0xFF, 0.5D, 1.0D));

        cs.putColor("graph.connector.4", makeColor(0xFF, 0x80, 0x00, 0.6D, 0.95D));

        cs.putColor("graph.connector.5", makeColor(0x00, 0xFF, 0xFF, 0.6D, 0.6D));

        cs.putColor("graph.tag", new RgbColor(255, 241, 191));
        cs.putColor("graph.branch.local", new RgbColor(217, 255, 217));
        cs.putColor("graph.branch.remote", new RgbColor(255, 255, 217));
        cs.putColor("graph.branch.auxiliary", new RgbColor(230, 230, 255));
        cs.putColor("graph.branch.other", new RgbColor(216, 216, 216));
        cs.putColor("graph.headarrow", new RgbColor(64, 128, 64));
        cs.putColor("graph.author", RgbColor.GRAY);
	}

	public GraphPanel( Composite composite, CellRenderer rowRenderer)
	{
		super( composite );

		this.rowRenderer = rowRenderer;

		ThemeHelper.setSkinClass( "graph", getControl() );
		// Releases the renderer when the control is disposed.
		getControl().addListener( SWT.Dispose, event -> dispose() );
	}

	/**
	 * Shifts x by the offset from the last measure, so hit tests are relative to the graph row's
	 * start.
	 */
	@Override
	@Nullable
	public AttributeResult cellAt( int x, int y )
	{
		return super.cellAt( x - this.offset, y );
	}

	protected void hitTestRow( KeyedNode node, int x, TextAttributes attributes )
	{
		this.rowRenderer.handleClick( node, x, attributes );
	}

	@Override
	protected void beforePaint( final int firstRow, final int lastRow, final List rows, int maxWidth, int rowIndex, GC gc, Event event )
	{
		this.renderContext = new GraphRowContext( this, firstRow, lastRow, rows );

        // The returned value becomes the offset that cellAt uses.
        this.offset = this.rowRenderer.measure( this.renderContext, maxWidth, rowIndex, this.alternatingRows, gc, event.display, event );
	}

	protected void paintRow( KeyedNode node, int rowIndex, int y, int lineOffset, int height, boolean hasSelection, boolean isScrolling, Color foregroundColor, Color defaultForegroundColor, Color backgroundColor, Color alternateBackgroundColor, GC gc, Event event )
	{
		// Uses the context built in beforePaint, together with the current alternating-rows flag.
		this.rowRenderer.drawCell(node, this.renderContext, rowIndex, y, lineOffset, height, hasSelection, this.alternatingRows, isScrolling, foregroundColor, defaultForegroundColor, backgroundColor, alternateBackgroundColor, gc, event.display, event);
	}

	protected void dispose()
	{
		this.rowRenderer.dispose();
	}

	@Override
	public void handleKeyDown( Event event )
	{
		// Only handles the shortcut if no earlier handler cancelled the event. Setting doit to
		// false then stops further handling, and the base class never sees the key.
		if ((event.doit) && (COPY_SHORTCUT.matches( event ))) {
			copyToClipboard( event.display );
			event.doit = false;
			return;
		}

		super.handleKeyDown( event );
	}

	/**
	 * Removes all rows.
	 */
	public void clear()
	{
		// The false flag is passed through to setItems unchanged.
		setItems( Collections.emptyList(), false );
	}

	/**
	 * Keeps the model behind the rows as the application data of the table's control.
	 */
	public void setData( TableData data )
	{
		getControl().setData( data );
	}

	public void setAlternatingRows( boolean alternatingRows )
	{
		// Setting the same value does nothing, so no extra redraw happens.
		if (alternatingRows == this.alternatingRows) { return;
		}
		this.alternatingRows = alternatingRows;

		redraw();
	}

	private void copyToClipboard( Display display )
	{
		// Copies every item in the table, not only the selected ones; with no items, the clipboard
		// is left unchanged.
		List rows = getItems();
		if (rows.isEmpty())
			return;

		StringBuilder builder = new StringBuilder();

		for (Iterator iterator = rows.iterator(); iterator.hasNext();)
		{
			KeyedNode cd = (KeyedNode)iterator.next();

			// Each item adds one line, because the renderer's appendText ends every line with a
			// newline.
			appendRow( cd, builder );
		}

		DpiUtil.copyToClipboard( builder.toString(), display );
	}

	private void appendRow( KeyedNode node, StringBuilder builder )
	{
		this.rowRenderer.appendText( node, builder );
	}

	private static RgbColor makeColor( int red, int green, int blue, double g, double b )
	{
		// Both factors are narrowed to float before adjusting the base color, and the packed
		// result is wrapped as an RgbColor.
		int rgb = RgbColor.adjust( new RGB( red, green, blue ), (float)g, (float)b );
		return new RgbColor( rgb );
	}

	@Override
	protected void fillTooltip( Object obj, int x, TextAttributes attributes )
	{
		// A tooltip is filled by letting the row under x write its text attributes.
		hitTestRow( (KeyedNode)obj, x, attributes );
	}

	@Override
	protected void paintItem(Object item, int rowIndex, int y, int lineOffset, int height, boolean hasSelection, boolean isScrolling, Color foregroundColor, Color defaultForegroundColor, Color backgroundColor, Color alternateBackgroundColor, GC gc, Event event )
	{
		paintRow( (KeyedNode)item, rowIndex, y, lineOffset, height, hasSelection, isScrolling, foregroundColor, defaultForegroundColor, backgroundColor, alternateBackgroundColor, gc, event );
	}
}
