/*
 * Paints a small triangle pointing right, either filled or drawn as a 2-pixel outline, vertically
 * centered in a row, and returns its right x. Its size comes from the row height, capped at 14
 * pixels. Its colors come from the PaintState, so nothing is drawn when that is null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class HeadMarker extends GraphPart {

  /**
   * whether the marker is drawn filled or only as an outline
   */
  private final boolean filled;

  public HeadMarker( boolean filled, @NotNull CommitGraphNode commitGraphNode ) {
    super( commitGraphNode, Integer.MAX_VALUE );

    this.filled = filled;
  }

  /*
   * the flag shifts the marker 4 pixels to the right
   */
  @Override
  public int paint( int cx, int cy, int h, boolean b, PaintState tagColor, GC gc, boolean b2 ) {
    if( b ) {
      cx += 4;
    }

    setPosition( cx, h );

    Color outlineColor = tagColor != null ? tagColor.colors.getDefaultColor( tagColor.colorKey ) : null;
    // The marker color from the PaintState takes priority; otherwise the default color is used for
    // both outline and fill.
    Color fillColor = tagColor != null ? tagColor.hasMarkerColor() ? tagColor.markerColor : outlineColor : null;
    int end = markerWidth( h );
    int right = cx + end - 1;

    if( fillColor != null ) {
      final int top = GraphPart.oneBelow( cy );
      final int bottom = top + GraphPart.shrinkByThree( h );
      // Example for h=20, cy=0: top 1, bottom 18, width 12, edgeSize 2, upper 3, and lower 16
      // raised to 17 to make the span even, giving middle 10.
      final int edgeSize = Math.max( 0, ( bottom - top - end ) / 2 );
      final int upper = top + edgeSize;
      int lower = bottom - edgeSize;
      if( ( lower - upper ) % 2 != 0 ) {
        ++lower;
      }

      final int middle = ( lower + upper ) / 2;
      if( filled ) {
        Color oldBackground = gc.getBackground();
        try {
          gc.setBackground( fillColor );
          gc.fillPolygon( new int[]{ cx, upper, cx, lower, right, middle } );
        } finally {
          gc.setBackground( oldBackground );
        }
      } else { // draw non-filled arrow
        // The points are inset by 2 so the 2-pixel outline stays within the area of the filled
        // shape.
        int[] points = { cx + 2, upper + 2, cx + 2, lower - 2, right - 2, middle };
        int oldLineWidth = gc.getLineWidth();
        Color oldForeground = gc.getForeground();
        try {
          gc.setLineWidth( 2 );
          gc.setForeground( fillColor );
          gc.drawPolygon( points );
        } finally {
          gc.setLineWidth( oldLineWidth );
          gc.setForeground( oldForeground );
        }
      }
    }

    setWidth( right );
    return right;
  }

  public int markerWidth( int h ) {
    return Math.min( 14, h * 6 / 10 );
  }
}
