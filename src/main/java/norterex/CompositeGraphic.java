package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label of a commit row made of two parts drawn side by side, such as a text followed by the
 * arrow of its tracked branch. The caller adds both parts as children, so they are found on their
 * own when the row is hovered.
 */
class CompositeGraphic extends GraphPart {

  private final GraphPart first;
  private final GraphPart second;

  CompositeGraphic( @NotNull CommitGraphNode node, @NotNull CommitGraphNode style, int maxWidth, @NotNull GraphPart first, @NotNull GraphPart second ) {
    super( style, maxWidth );
    this.first = first;
    this.second = second;
  }

  @Override
  public int paint( int left, int cy, int h, boolean b, @Nullable PaintState tagColor, GC gc, boolean b2 ) {
    setPosition( left, h );
    int right = first.paint( left, cy, h, b, tagColor, gc, b2 );
    right = second.paint( right + 1, cy, h, b, tagColor, gc, b2 );
    setWidth( right );
    return right;
  }
}
