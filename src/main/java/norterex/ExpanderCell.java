/*
 * Draws a row's expander toggle as a box with a small tab pointing down, filled only while
 * hovered, and returns the x just past it. The cell takes its expanded state from the
 * ChangeHandler and treats a non-null PaintState as hovering.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public final class ExpanderCell extends GraphPart {

  @NotNull private final ChangeHandler marker;
  
  public ExpanderCell( @NotNull CommitGraphNode style, @NotNull ChangeHandler marker, int width ) {
    super( style, width );
    this.marker = marker;
  }

  @Override
  public int paint( int left, int cy, int h, boolean b, PaintState tagColor, GC gc, boolean b2 ) {
    setPosition( left, h );
    int right = drawExpander( left, cy, h, marker.isActive(), tagColor != null , gc );
    setWidth( right );
    return right;
  }

  public static int drawExpander( int cx, int cy, int h, boolean expanded, boolean hovering, GC gc ) {
    Color oldForeground = gc.getForeground();
    Color oldBackground = gc.getBackground();
    Color background = null;

    if( hovering ) {
      final RgbColor bg;
      if( expanded ) {
        bg = RgbColor.LIGHT_ORANGE;
      } else {
        // The collapsed state uses a mix of the list background and light orange at 0.25, instead
        // of plain light orange.
        RgbColor white = RgbColor.blendWith( gc.getDevice().getSystemColor( SWT.COLOR_LIST_BACKGROUND ), RgbColor.LIGHT_ORANGE, 0.25 );
        bg = white;
      }
      background = bg.toColor( gc.getDevice() );
      gc.setBackground( background );
      gc.setForeground( gc.getDevice().getSystemColor( SWT.COLOR_LIST_FOREGROUND ) );
    }

    int border = h > 16 ? 3 : 2;

    final int r = ( h - 4 ) / 3;
    int topY = cy + 2;
    int upperY = topY + border;
    int lowerY = cy + h - 2;
    int upperMarkerY = lowerY - r;
    int lowerMarkerY = upperMarkerY - border;
    // The geometry is computed even when nothing is drawn, so the returned width stays the same.
    // For h=20, cy=0 and cx=0: r=5, topY=2, upperMarkerY=13 and width=17*11/10=18. The tab runs
    // from x 6 to 11 and reaches y 18, and 23 is returned.
    final int width = ( 10 + 7 ) * ( upperMarkerY - topY ) / 10;
    final int left = cx;
    int leftL = left + border;
    int leftCenterX = left + ( width - r ) / 2;
    int rightCenterX = leftCenterX + r;
    final int right = left + width;
    final int upperRightBorder = right - border;

    if( hovering ) {
      int[] points = new int[]{ //
      leftL + 1, topY, //
      left, upperY + 1, //
      left, lowerMarkerY, //
      leftL, upperMarkerY, //
      leftCenterX, upperMarkerY, //
      leftCenterX, lowerY, //
      rightCenterX, upperMarkerY, //
      upperRightBorder, upperMarkerY, //
      right, lowerMarkerY, //
      right, upperY, //
      upperRightBorder, topY };
      gc.fillPolygon( points );
      // The outline moves the first point's x and the second point's y in by one pixel before
      // drawing over the fill.
      points[0]--;
      points[3]--;
      gc.drawPolygon( points );
    }

    // Only the hover branch changed the GC and allocated a color, so restoring and disposing
    // happen only then.
    if( background != null ) {
      gc.setBackground( oldBackground );
      gc.setForeground( oldForeground );
      background.dispose();
    }

    return right + 5; // 5 pixel gap after the expander
  }

  @NotNull
  public ChangeHandler getMarker() {
    return marker;
  }

  @Override
  public void drawText( GC gc, int l, int eth, int csx, @NotNull Color fillColor, int oby, String date, boolean b ) {
    super.drawText( gc, l, eth, csx, fillColor, oby, date, b );
  }
}
