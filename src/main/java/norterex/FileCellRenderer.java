/*
 * Draws a table cell made of a delegate icon, centred vertically in the row, and optionally a
 * scaled expander glyph to its right. Spacing and glyph size come from the owning column's scale.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class FileCellRenderer implements Drawable
{
  final int width;
  final Drawable delegate;
  final boolean hasOverlay;
  final int overlayMargin;
  final boolean overlayEnabled;
  final FileNameColumn column;

  FileCellRenderer( FileNameColumn column, int width, Drawable delegate, boolean hasOverlay, int overlayMargin, boolean overlayEnabled )
  {
    this.column = column;
    this.width = width;
    this.delegate = delegate;
    this.hasOverlay = hasOverlay;
    this.overlayMargin = overlayMargin;
    this.overlayEnabled = overlayEnabled;
  }

  @Override
  public void draw( int x, int y, int preferredWidth, @NotNull Event event )
  {
    // Centres the icon vertically: a 24-pixel row with a 16-pixel width value moves y down by 4.
    y += (event.height - width) / 2;

    final GC gc = event.gc;

    delegate.draw( x, y, delegate.getHeight(), event );

    if( hasOverlay ) {
      x += overlayMargin + 2 * column.scale;
      final int size = 16 * column.scale;
      ExpanderCell.drawExpander( x, y, size, overlayEnabled, true, gc );
    }
  }

  @Override
  public int getWidth()
  {
    // The 18 * scale covers the 2 * scale gap plus the 16 * scale glyph drawn in draw, so at scale
    // 2 it adds 36 pixels.
    return delegate.getWidth() + (hasOverlay ? 18 * column.scale : 0);
  }

  @Override
  public int getHeight()
  {
    return width;
  }
}
