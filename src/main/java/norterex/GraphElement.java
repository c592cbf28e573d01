/*
 * Holds the label, color source and paint state shared by graph parts that carry text, and gives
 * them common painting helpers. The fill color comes from the lane color of the PaintState. The
 * node's flags decide whether outlines are mixed with the fill and whether a head marker child is
 * created.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for graph parts that show a text label.
 */
abstract class GraphElement extends GraphPart {

  private final ColorSource node;
  private final String label;
  private final CommitGraphNode cellStyle;
  private final PaintState colors;

  /**
   * fills the polygon with the fill color and draws its outline;
   * unless blended is set, the outline color is mixed with the fill color first
   */
  protected static void paintPolygonBlended( Color outlineColor, Color fillColor, boolean blended, GC gc, int[] points ) {
    // A blended outline is a new Color tied to the device, so it is kept here and disposed in the
    // finally block after drawing.
    Color tmpColor = null;
    if( !blended ) {
      RgbColor rgbBasedColor = RgbColor.blend( fillColor, outlineColor, 0.3 );
      Color inColor = rgbBasedColor.toColor( gc.getDevice() );
      tmpColor = inColor;
      outlineColor = inColor;
    }

    // The GC colors are saved and restored so later painters see the caller's state, even if
    // drawing throws.
    Color backgroundColor = gc.getBackground();
    Color foregroundColor = gc.getForeground();

    try {
      gc.setForeground( outlineColor );
      gc.setBackground( fillColor );
      gc.fillPolygon( points );
      gc.drawPolygon( points );
    } finally {
      gc.setBackground( backgroundColor );
      gc.setForeground( foregroundColor );
      if( tmpColor != null ) {
        tmpColor.dispose();
      }
    }
  }

  protected GraphElement( @NotNull ColorSource colorSource, @NotNull String label, @NotNull CommitGraphNode commitGraphNode, @Nullable PaintState rowColor, int maxWidth ) {
    super( commitGraphNode, maxWidth );
    this.node = colorSource;
    this.label = label;
    this.cellStyle = commitGraphNode;
    this.colors = rowColor;
  }

  @Nullable
  public final Color getFillColor() {
    return colors != null ? 
    		colors.colors.getLaneColor( cellStyle, this.node, colors.colorKey ) : null;
  }

  @NotNull
  public ColorSource getNode() {
    return node;
  }

  @NotNull
  public String getLabel() {
    return label;
  }

  @Nullable
  protected final HeadMarker createMarker() {
    boolean hasStart = node.hasFilledMarker();
    boolean hasEnd = node.hasOutlinedMarker();
    if( !hasStart && !hasEnd ) {
      return null;
    } else {
      // A filled marker wins when the node reports both kinds, and the marker is also registered
      // as a child of this part.
      HeadMarker markerDrawer = new HeadMarker( hasStart, cellStyle );
      addChild( markerDrawer );
      return markerDrawer;
    }
  }

  protected void paintPolygon( Color outlineColor, Color fillColor, GC gc, int[] points ) {
    // Solid nodes skip the blend and keep their outline color as given.
    paintPolygonBlended( outlineColor, fillColor, node.isSolid(), gc, points );
  }
}
