/*
 * Collects one edge's SWT Path together with its stroke settings and optional arrowheads, then
 * draws them in one call. A style source fills in color, width, dashing and offset through the
 * setters. stroke draws the path and then the heads, and the owner must call dispose to free the
 * native Path.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.jetbrains.annotations.NotNull;

final class StrokedPath implements CommitDotStyleSink {

  private final Path path;
  private final GC gc;
  private List heads;
  private Color color;
  private int width;
  private boolean enabled;
  private int offset;

  public StrokedPath( @NotNull GC gc ) {
    // These are the defaults before any style is applied: a 3-pixel black solid line.
    this.width = 3;
    this.gc = gc;
    this.color = gc.getDevice().getSystemColor( SWT.COLOR_BLACK );
    this.path = new Path( gc.getDevice() );
  }

  @Override
  public void setColor( Color color ) {
    this.color = color;
  }

  @Override
  public void setWidth( int width ) {
    this.width = width;
  }

  @Override
  public void setEnabled( boolean enabled ) {
    this.enabled = enabled;
  }

  @Override
  public void setOffset( int offset ) {
    Assertions.check( offset >= 0 );
    this.offset = offset;
  }

  public Path getPath() {
    return path;
  }

  public void stroke() {
    Color oldForeground = gc.getForeground();
    int oldWidth = gc.getLineWidth();
    int[] oldDash = gc.getLineDash();
    int oldCap = gc.getLineCap();

    try {
      gc.setForeground( color );
      gc.setLineWidth( width );
      // When enabled is set, the path is drawn as a dash of 2 on and 2 off. The heads are always
      // drawn undashed with square caps.
      gc.setLineDash( enabled ? new int[]{ 2, 2 } : null );
      gc.drawPath( path );
      if( heads != null ) {
        gc.setLineDash( null );
        gc.setLineCap( SWT.CAP_SQUARE );
        for( Iterator iterator = heads.iterator(); iterator.hasNext(); ) {
          int[] rawHead = (int[])iterator.next();
          gc.drawPolygon( rawHead );
        }
      }
    } finally {
      // Every GC setting changed above is restored, even if drawing fails.
      gc.setForeground( oldForeground );
      gc.setLineWidth( oldWidth );
      gc.setLineDash( oldDash );
      gc.setLineCap( oldCap );
    }
  }

  public int getScale() {
    return offset;
  }

  public void addArrow( int l, int t, int r, int b, int cx, int cy ) {
    if( heads == null ) {
      heads = new ArrayList( 1 );
    }
    // The six ints are kept as three x,y vertices in the order passed and drawn as a closed
    // polygon.
    heads.add( new int[]{ l, t, r, b, cx, cy } );
  }

  public void dispose() {
    path.dispose();
  }
}
