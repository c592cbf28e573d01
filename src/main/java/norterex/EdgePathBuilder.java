/*
 * Turns a stream of connector points into SWT paths, one StrokedPath per graph edge. begin closes
 * any path in progress, starts a new one and lets the color scheme set its stroke style.
 * addSegment then extends that current path by a line, curve, move or arrowhead, according to each
 * point's shape, using the Projector to map row and lane to pixels. finish moves the last path
 * into the accumulated list and returns that list, so it must run once after the final edge. begin
 * must come before any addSegment, because current is only created there.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class EdgePathBuilder implements PathSink {

  private final List segments;
  private final GC gc;
  private final CommitGraphColorScheme painter;
  private final boolean smooth;
  private final boolean reversed;
  private StrokedPath current;

  public EdgePathBuilder( GC gc, CommitGraphColorScheme painter, boolean smooth, boolean reversed ) {
    segments = new ArrayList();
    this.gc = gc;
    this.painter = painter;
    this.smooth = smooth;
    this.reversed = reversed;
  }

  @Override
  public void addSegment( @NotNull ConnectorPoint point, @NotNull Projector projector ) {
    ConnectorShape type = point.getShape();
    if( type == ConnectorShape.LINE ) {
      Point pointPos = projector.toPoint( point.getRow(), point.getLane(), point.getKind() );
      current.getPath().lineTo( pointPos.x, pointPos.y );
    } else if( type == ConnectorShape.CURVE ) {
      Point pointPos = projector.toPoint( point.getRow(), point.getLane(), point.getKind() );
      float[] start = new float[2];
      // currentPoint truncates the start coordinates to whole pixels, so the equality test below
      // compares integer positions, and a vertical move becomes a straight line.
      this.currentPoint( start );
      float startX = start[0];
      float startY = start[1];
      float endX = (float)pointPos.x;
      float endY = (float)pointPos.y;
      Assertions.check( startY < endY );
      if( startX == endX ) {
        current.getPath().lineTo( endX, endY );
        return;
      }

      float xFactor = Math.signum( endX - startX );
      float yFactor = Math.signum( endY - startY );
      float deltaX = Math.abs( endX - startX );
      float deltaY = Math.abs( endY - startY );
      float slope = Math.abs( deltaY / deltaX );
      // the bend is limited by the distance to the next position and by the height
      float bendHeight = Math.min( ( projector.toPoint( point.getRow(), point.getLane() + 1, point.getKind() ).x - endX ) / 2.5F, deltaY / 2.5F );
      float bendWidth = 0.8F * bendHeight / slope;
      float fromX = startX;
      float fromY = startY;
      float bendStartX = startX + xFactor * bendWidth;
      float bendStartY = startY + yFactor * bendHeight;
      float bendEndX = endX - xFactor * bendWidth;
      float bendEndY = endY - yFactor * bendHeight;
      float toX = endX;
      float toY = endY;
      float innerSlope = Math.abs( ( bendEndY - bendStartY ) / ( bendEndX - bendStartX ) );
      Assertions.check( innerSlope < slope );
      float firstCornerX = fromX;
      // The corner points lie on the verticals through start and end, where the inner diagonal,
      // extended, would cross them. The control points are pulled 30% from these corners, so the
      // curve leaves and enters vertically and joins the diagonal smoothly. In the example, the
      // first corner is at y of about 2.35.
      float firstCornerY = bendStartY - bendWidth * innerSlope;
      float ctrlX1 = firstCornerX + ( fromX - firstCornerX ) * 0.3F;
      float ctrlY1 = firstCornerY + ( fromY - firstCornerY ) * 0.3F;
      float ctrlX2 = firstCornerX + ( bendStartX - firstCornerX ) * 0.3F;
      float ctrlY2 = firstCornerY + ( bendStartY - firstCornerY ) * 0.3F;
      float secondCornerX = toX;
      float secondCornerY = bendEndY + bendWidth * innerSlope;
      float ctrlX3 = secondCornerX + ( bendEndX - secondCornerX ) * 0.3F;
      float ctrlY3 = secondCornerY + ( bendEndY - secondCornerY ) * 0.3F;
      float ctrlX4 = secondCornerX + ( toX - secondCornerX ) * 0.3F;
      float ctrlY4 = secondCornerY + ( toY - secondCornerY ) * 0.3F;
      current.getPath().cubicTo( ctrlX1, ctrlY1, ctrlX2, ctrlY2, bendStartX, bendStartY );
      current.getPath().lineTo( bendEndX, bendEndY );
      current.getPath().cubicTo( ctrlX3, ctrlY3, ctrlX4, ctrlY4, toX, toY );
    } else if( type == ConnectorShape.JUMP ) {
      Point pointPos = projector.toPoint( point.getRow(), point.getLane(), point.getKind() );
      this.moveTo( pointPos.x, pointPos.y );
    } else if( type == ConnectorShape.ARROW_UP || type == ConnectorShape.ARROW_DOWN ) {
      // Integer division keeps the size even: a lane width of 30 gives 30/8*2=6, and anything
      // below 4 is raised to 4. ARROW_UP puts the wings below the tip, and ARROW_DOWN flips them
      // above it.
      int arrowSize = Math.max( 4, projector.getLaneWidth() / 8 * 2 );
      Point pointPos = projector.toPoint( point.getRow(), point.getLane(), point.getKind() );
      int arrowHalfHeight = arrowSize;
      if( type == ConnectorShape.ARROW_DOWN ) {
        arrowHalfHeight = -arrowHalfHeight;
      }
      current.addArrow( pointPos.x - arrowSize / 2, pointPos.y + arrowHalfHeight, pointPos.x, pointPos.y, pointPos.x + arrowSize / 2, pointPos.y + arrowHalfHeight );
    }
  }

  @Override
  public void begin( GraphEdge connector, List style ) {
    this.finish();
    current = new StrokedPath( gc );
    painter.paint( connector, style, smooth, reversed, current );
  }

  @Override
  public void currentPoint( float[] target ) {
    current.getPath().getCurrentPoint( target );
    target[0] = (int)target[0];
    target[1] = (int)target[1];
  }

  @Override
  public void moveTo( float x, float y ) {
    current.getPath().moveTo( x, y );
  }

  public List finish() {
    if( current != null ) {
      segments.add( current );
      current = null;
    }

    return segments;
  }
}
