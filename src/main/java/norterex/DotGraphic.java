package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ref label drawn as a box whose right corners are cut off, with the head marker in front of the
 * text when the ref is the current one.
 */
class DotGraphic extends GraphElement {
   private final HeadMarker dim;

   /**
    * The size of the cut-off corners for a row of the given height, for example 4 for a height of
    * 20; the arrow labels use the same corners.
    */
   static int markerSize(int size) {
      return Math.max(1, shrinkByThree(size) / 4);
   }

   public DotGraphic(@NotNull ColorSource color, @NotNull String text, @NotNull CommitGraphNode node, @Nullable PaintState state, int leftOffset) {
      super(color, text, node, state, leftOffset);
      // Resolved once here so paint() can reserve room for the head marker inside the label.
      this.dim = this.createMarker();
   }

   @Override
   public int paint(int left, int top, int size, boolean onScreen, PaintState imageKey, GC gc, boolean active) {
      this.setPosition(left, size);
      String text = this.getLabel();
      Color color = this.resolveColor(imageKey);
      Color frameColor = this.getFillColor();
      Point textSize = this.measureText(text, gc);
      int rowTop = oneBelow(top);
      int bottom = rowTop + shrinkByThree(size);
      int textLeft = left + 2 + 1;
      // Padding, text and padding; the head marker, when there is one, comes before the text.
      int right = left + 2 + textSize.x + 2;
      if (this.dim != null) {
         int markerWidth = this.dim.markerWidth(size) + 2;
         textLeft += markerWidth;
         right += markerWidth;
      }

      if (color != null && frameColor != null) {
         int corner = markerSize(size);
         int[] points = new int[]{
            left, rowTop, right - corner, rowTop, right, rowTop + corner, right, bottom - corner, right - corner, bottom, left, bottom
         };
         this.paintPolygon(color, frameColor, gc, points);
         if (this.dim != null) {
            this.dim.paint(left, top, size, true, imageKey, gc, active);
         }

         this.drawText(gc, textLeft, top, size, color, textSize.y, text, active);
      }

      this.setWidth(right);
      return right;
   }
}
