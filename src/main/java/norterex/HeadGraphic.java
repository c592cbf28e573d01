/*
 * Renderer that getRowParts creates for a hit HEAD marker. Its image is the marker part repainted
 * off-screen through CommitGraphNode.renderPartImage, and configure adds no text attributes, so
 * only that image represents it.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class HeadGraphic extends Renderer {
   final GraphPart part;
   final CommitGraphNode node;

   HeadGraphic(CommitGraphNode node, Object value, GraphPart part) {
      super(value);
      this.node = node;
      this.part = part;
   }

   @Override
   public Image createImage(@NotNull PaintState imageKey, @NotNull Display display) {
      if (imageKey == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (display == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      return CommitGraphNode.renderPartImage(this.part, imageKey, display);
   }

   @Override
   public void configure(@NotNull TextAttributes attributes) {
      if (attributes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

   }
}
