package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for something in a CommitGraph.
 */
abstract class GraphPart {

  private final CommitGraphNode style;
  private final int maxWidth;
  @Nullable
  private List<GraphPart> children;
  private int left;
  private int width;
  private int top;
  
  protected GraphPart( @NotNull CommitGraphNode style, int maxWidth ) {
    // -1 marks left and width as unset until paint runs.
    this.left = -1;
    this.width = -1;
    this.style = style;
    this.maxWidth = maxWidth;
  }

  /**
   * Measures the text, limited to this part's maximum width.
   */
  public Point measureText( String csh, GC gc ) {
    return measureTextWithin( csh, gc, maxWidth );
  }

  /**
   * find the smaller width of the real text width vs the available width
   * where its drawn and return that width
   * and the real text height
   */
  public static Point measureTextWithin( String csh, GC gc, int maxWidth ) {
    Point date = gc.stringExtent( csh );
    // For example, text 120 wide with a maximum of 80 gives (80, text height).
    return date.x <= maxWidth ? date : new Point( maxWidth, date.y );
  }

  public void drawText( GC gc, int l, int eth, int csx, @NotNull Color fillColor, int oby, String date, boolean b ) {
    drawTextCentered( gc, l, eth, csx, fillColor, oby, date, b, maxWidth );
  }

  /**
   * draws the text vertically centered, shortening it in the middle with "..."
   * until it fits into the maximum width
   */
  public static void drawTextCentered( GC gc, int left, int cy, int h, @NotNull Color color, int oby, String csh, boolean b, int maxWidth ) {
    // When b is false nothing is drawn.
    if( !b ) {
      return;
    }

    Color oldForegroundColor = gc.getForeground();
    try {
      gc.setForeground( color );
      // Centers text of height oby in the h - 3 box and never goes negative; for example, h 20 and
      // oby 14 give 2.
      int offset = Math.max( 0, ( shrinkByThree( h ) - oby + 1 ) / 2 );
      String hashLabel = csh;
      // Each pass removes one more character around the middle, alternating between the right and
      // left halves.
      for( int dots = 0; dots < csh.length() && gc.stringExtent( hashLabel ).x > maxWidth; ) {
        ++dots;
        hashLabel = csh.substring( 0, csh.length() / 2 - dots / 2 ) + "..." + csh.substring( csh.length() / 2 + ( dots - dots / 2 ), csh.length() );
      }

      gc.drawString( hashLabel, left, oneBelow( cy ) + offset, true );
    } finally {
      gc.setForeground( oldForegroundColor );
    }
  }

  @NotNull
  public final List getChildren() {
    List theChildren = children;
    // Callers get a read-only view, or an empty list when no child was ever added.
    return theChildren != null ? 
    		Collections.unmodifiableList( theChildren ) : Collections.emptyList();
  }

  @Nullable
  protected final Color resolveColor( PaintState rowColor ) {
    return rowColor != null ? rowColor.colors.getRefColor( style, rowColor.colorKey ) : null;
  }

  /**
   * Shown implementations return the right edge x and also store that value through setWidth.
   */
  public abstract int paint( int left, int cy, int h, boolean b, @Nullable PaintState tagColor, GC gc, boolean b2 );

  public final int getLeft() {
    return left;
  }

  public final int getTop() {
    return top;
  }

  public final void setPosition( int left, int top ) {
    this.left = left;
    this.top = top;
  }

  public final int getWidth() {
    return width;
  }

  public final void setWidth( int width ) {
    this.width = width;
  }

  public final void addChild( @NotNull GraphPart child ) {
    if( children == null ) {
      // The list is created on the first child, so parts without children hold none.
      children = new ArrayList();
    }

    children.add( child );
  }

  /*
   * the line chosen is always inset to center a bit, looks better
   */
  public static int oneBelow( int cy ) {
    return cy + 1;
  }

  /*
   * amount to shrink by so child borders dont get lost
   */
  public static int shrinkByThree( int h ) {
    return h - 3;
  }
}
