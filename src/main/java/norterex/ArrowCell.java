/*
 * Paints a commit-graph label as a box with clipped left corners and a notch cut into its right
 * edge toward the text, forming an arrow shape. The position is recorded first, and colors come
 * from the PaintState and the node. The right x coordinate is both stored as the width and
 * returned, so the caller can lay out the next part from it.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ArrowCell extends GraphElement {

  public ArrowCell( @NotNull ColorSource colorSource, @NotNull String label, @NotNull CommitGraphNode commitGraphNode, @Nullable PaintState rowColor, int maxWidth ) {
    super( colorSource, label, commitGraphNode, rowColor, maxWidth );
  }

  @Override
  public int paint( int cx, int cy, int h, boolean b, PaintState tagColor, GC gc, boolean b2 ) {
    setPosition( cx, h );

    String tagName = getLabel();

    Color outlineColor = resolveColor( tagColor );
    Color fillColor = getFillColor();
    Point measured = measureText( tagName, gc );
    int tw = measured.x;
    int th = measured.y;
    int top = oneBelow( cy );
    int bottom = top + shrinkByThree( h );

    int dy = (int)( 0.5F * shrinkByThree( h ) );
    // The notch tip sits just past the text plus padding, one pixel further on Linux. For h=20,
    // dy=(int)(0.5*17)=8, so right=left+4 and the notch spans from ctry-4 to ctry+4.
    int left = cx + 2 + tw + 2 + ( Platform2.isLinux() ? 3 : 2 );
    int right = left + dy / 2;
    int ctry = top + shrinkByThree( h ) / 2;
    int dlh = ctry - dy / 2;
    int drh = ctry + dy / 2;

    if( outlineColor != null && fillColor != null ) {
      // paint the actual big arrow shape
      int ydist = TextBadge.cornerInset( h );
      paintPolygon( outlineColor, fillColor, gc, new int[]{ //
      cx, top + ydist + 1, //
      cx + ydist + 1, top, //
      right, top, //
      right, dlh, //
      right - dy / 4, dlh, //
      left, ctry - dy / 4, //
      left, ctry + dy / 4, //
      right - dy / 4, drh, //
      right, drh, //
      right, bottom, //
      cx + ydist, bottom, //
      cx, bottom - ydist } );

      drawText( gc, cx + 2 /*the text starts*/ + 1, cy, h, outlineColor, th, tagName, b2 );
    }

    setWidth( right );
    return right;
  }
}
