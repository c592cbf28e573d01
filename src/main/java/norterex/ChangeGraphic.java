package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comment marker among a commit row's labels: a small speech bubble in the ref colour, filled
 * while the comments of its handler are active. The handler writes the comments into the tooltip.
 */
class ChangeGraphic extends GraphPart {

  private final ChangeHandler handler;

  ChangeGraphic( @NotNull CommitGraphNode node, @NotNull ChangeHandler handler, int maxWidth ) {
    super( node, maxWidth );
    this.handler = handler;
  }

  @NotNull
  public ChangeHandler getHandler() {
    return handler;
  }

  @Override
  public int paint( int left, int cy, int h, boolean b, @Nullable PaintState tagColor, GC gc, boolean b2 ) {
    setPosition( left, h );
    int top = oneBelow( cy ) + 2;
    // The bubble leaves room below it for its tail; for example, h 20 gives a 12 by 9 bubble.
    int height = Math.max( 4, shrinkByThree( h ) - 8 );
    int width = height * 4 / 3;
    int right = left + width;
    Color color = resolveColor( tagColor );
    if( color != null && b ) {
      Color oldForeground = gc.getForeground();
      Color oldBackground = gc.getBackground();
      try {
        gc.setForeground( color );
        gc.setBackground( color );
        if( handler.isActive() ) {
          gc.fillRoundRectangle( left, top, width, height, 4, 4 );
        } else {
          gc.drawRoundRectangle( left, top, width, height, 4, 4 );
        }
        gc.fillPolygon( new int[]{ left + 2, top + height, left + 6, top + height, left + 2, top + height + 3 } );
      } finally {
        gc.setForeground( oldForeground );
        gc.setBackground( oldBackground );
      }
    }

    setWidth( right );
    return right;
  }
}
