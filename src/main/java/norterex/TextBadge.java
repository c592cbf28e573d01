package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label drawn in a box with cut corners, optionally preceded by a head marker inside the box.
 */
final class TextBadge extends GraphElement {

  private final HeadMarker markerDrawer;
  private final int depth;

  /**
   * x offset in pixel before the outline of the tag starts.
   */
  private static final int X_OFFSET = 2;
  /**
   * x offset in pixel before the text of the tag starts,
   * after the outline starts.
   */
  private static final int X_LABEL_OFFSET = 1;

  public TextBadge( @NotNull ColorSource colorSource, @NotNull String label, @NotNull CommitGraphNode commitGraphNode, @Nullable PaintState rowColor, int maxWidth ) {
    super( colorSource, label, commitGraphNode, rowColor, maxWidth );
    // The maximum width caps both measuring and drawing of the label text.
    this.depth = maxWidth;

    // The marker is created once, and createMarker also registers it as a child.
    this.markerDrawer = createMarker();
  }

  @Override
  public int paint( int left, int cy, int h, boolean b, PaintState tagColor, GC gc, boolean b2 ) {
    String tagName = getLabel();

    final Color outlineColor = resolveColor( tagColor );
    final Color fillColor = getFillColor();

    setPosition( left, h );
    int tagWidth = paintBox( left, cy, h, gc, tagName, outlineColor, fillColor, outlineColor, tagColor, markerDrawer, b2 );
    setWidth( tagWidth );
    return tagWidth;
  }

  private int paintBox( int left, int cy, int h, GC gc, String label, Color edgeColor, Color fillColor, Color foregroundColor, PaintState colorScheme, HeadMarker markerDrawer, boolean b2 ) {
    return drawLabel( left, cy, h, gc, label, getNode().isSolid(), edgeColor, fillColor, foregroundColor, colorScheme, markerDrawer, b2, depth );
  }

  /**
   * @return the x coordinate of the right edge of the label box
   */
  public static int drawLabel( int paintLeft, int cy, int h, GC gc, String label, boolean fillFlag, Color outlineColor, Color fillColor, Color foregroundColor, PaintState colorScheme, @Nullable HeadMarker markerDrawer, boolean doDraw, int depth ) {
    // Only the width is capped at depth, so the box never grows wider than depth plus its offsets.
    Point textExtent = measureTextWithin(label, gc, depth);
    int tw = textExtent.x;
    int th = textExtent.y;

    int textLeft = paintLeft + X_OFFSET + X_LABEL_OFFSET;
    // For example, paintLeft 10 and text width 40 give a right edge of 54, with text starting at
    // 13.
    int right = paintLeft + X_OFFSET + tw + X_OFFSET;

    // Shift the text to the right if there is a marker
    if( markerDrawer != null ) {
      // The marker width plus a gap is added to both the text start and the right edge, so the
      // marker fits between paintLeft and the text.
      textLeft += markerDrawer.markerWidth( h ) + X_OFFSET;
      right += markerDrawer.markerWidth( h ) + X_OFFSET;
    }

    // Without both colors nothing is painted, but the right edge is still returned so layout stays
    // the same.
    if( outlineColor == null || fillColor == null ) {
      return right;
    }

    // For example, cy 0 and h 20 give a box from 1 to 18 with corners cut by 2.
    int top = oneBelow( cy );
    int bottom = top + shrinkByThree( h );
    int offset = cornerInset( h );
    paintPolygonBlended( outlineColor, fillColor, fillFlag, gc, new int[]{ //
      paintLeft, top + offset, //
      paintLeft + offset, top, //
      right - offset, top, //
      right, top + offset, //
      right, bottom - offset, //
      right - offset, bottom, //
      paintLeft + offset, bottom, //
      paintLeft, bottom - offset } );

    // The marker is painted after the polygon so the fill does not cover it; its true flag shifts
    // it 4 pixels right.
    if( markerDrawer != null ) {
      markerDrawer.paint( paintLeft, cy, h, true, colorScheme, gc, doDraw );
    }

    drawTextCentered( gc, textLeft, cy, h, foregroundColor, th, label, doDraw, depth );

    return right;
  }

  /**
   * @return pixel offset into the tag box where the edge of the tag starts
   */
  public static int cornerInset( int h ) {
    // Taller rows get deeper corner cuts: 2 below 24 pixels, otherwise 3.
    if( h < 24 ) {
      return 2;
    }
    return 3;
  }

}
