/*
 * Label part drawn as a tag shape, a left-pointing tip followed by a box holding the label text,
 * used by CommitGraphNode for named refs whose colour is a marker.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MarkerGraphic extends GraphElement {
   public MarkerGraphic(@NotNull ColorSource color, String text, @NotNull CommitGraphNode node, @Nullable PaintState state, int leftOffset) {
      super(color, text, node, state, leftOffset);
      if (color == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      }
   }

   @Override
   public int paint(int left, int top, int size, boolean onScreen, PaintState imageKey, GC gc, boolean active) {
      // Returns the right edge as an absolute x, not a width. With a column height of 12 the tip
      // is 6 wide, so a 30 pixel label gives right = left + 6 + 2 + 30 + 2 = left + 40. When a
      // colour does not resolve, nothing is drawn and setWidth is skipped, but the same right is
      // returned.
      this.setPosition(left, size);
      int rowTop = oneBelow(top);
      int columnHeight = shrinkByThree(size);
      int tipWidth = columnHeight / 2;
      Point textSize = this.measureText(this.getLabel(), gc);
      int textWidth = textSize.x;
      int textHeight = textSize.y;
      int right = left + tipWidth + 2 + textWidth + 2;
      Color color = this.resolveColor(imageKey);
      Color frameColor = this.getFillColor();
      if (color != null && frameColor != null) {
         // Five points: the tip at mid-height, then the bottom and top edges of the box.
         int[] points = new int[]{
            left,
            rowTop + columnHeight / 2,
            left + tipWidth,
            rowTop + columnHeight - 1,
            right,
            rowTop + columnHeight - 1,
            right,
            rowTop,
            left + tipWidth,
            rowTop
         };
         this.paintPolygon(color, frameColor, gc, points);
         this.drawText(gc, left + tipWidth, top, size, color, textHeight, this.getLabel(), active);
         this.setWidth(right);
         return right;
      }

      return right;
   }
}
