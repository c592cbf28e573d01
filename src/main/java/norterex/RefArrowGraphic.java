/*
 * Label part for a tracked ref: a box with a cut right corner and an arrow tip on the left,
 * holding an optional head marker, the label text and optional ahead and behind counts. paint
 * computes every width first, so the right edge it returns and stores is the same whether or not
 * the colours resolve.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefArrowGraphic extends GraphElement {
   private final HeadMarker dim;
   /**
    * Counts drawn as n> in dark red and <n in dark green; null hides each one, as for the arrows
    * inside composite text entries.
    */
   private final Integer ahead;
   private final Integer behind;

   public RefArrowGraphic(@NotNull ColorSource color, @NotNull String text, @Nullable Integer ahead, @Nullable Integer behind, @NotNull CommitGraphNode node, @Nullable PaintState imageKey, int leftOffset) {
      super(color, text, node, imageKey, leftOffset);
      if (color == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      if (node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      }

      this.ahead = ahead;
      this.behind = behind;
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
      int textWidth = textSize.x;
      String aheadText = this.ahead != null ? this.ahead + ">" : null;
      String behindText = this.behind != null ? "<" + this.behind : null;
      int aheadWidth = aheadText != null ? this.measureText(aheadText, gc).x + 2 : 0;
      int behindWidth = behindText != null ? this.measureText(behindText, gc).x + 2 : 0;
      int textHeight = textSize.y;
      int rowTop = oneBelow(top);
      int columnHeight = shrinkByThree(size);
      int bottom = rowTop + columnHeight;
      int arrowSize = (int)(0.5F * (float)columnHeight);
      int bodyLeft = left + arrowSize / 2;
      int textLeft = bodyLeft + 2 + 1;
      int right = bodyLeft + 2 + textWidth + 2 + aheadWidth + behindWidth;
      if (aheadWidth + behindWidth > 0) {
         right += 2;
      }

      if (this.dim != null) {
         int markerWidth = this.dim.markerWidth(size) + 2;
         textLeft += markerWidth;
         right += markerWidth;
      }

      int middle = rowTop + columnHeight / 2;
      int arrowTop = middle - arrowSize / 2;
      int arrowBottom = middle + arrowSize / 2;
      if (color != null && frameColor != null) {
         // The cut corner has the dot marker size for this row height.
         int corner = DotGraphic.markerSize(size);
         // label body with a cut corner on the right and an arrow tip pointing left
         int[] points = new int[]{
            bodyLeft, rowTop, right - corner, rowTop, right, rowTop + corner, right, bottom - corner, right - corner, bottom, bodyLeft, bottom, bodyLeft, arrowBottom, left + arrowSize / 4, arrowBottom, left, middle + arrowSize / 4, left, middle - arrowSize / 4, left + arrowSize / 4, arrowTop, bodyLeft, arrowTop
         };
         this.paintPolygon(color, frameColor, gc, points);
         if (this.dim != null) {
            this.dim.paint(bodyLeft, top, size, true, imageKey, gc, active);
         }

         this.drawText(gc, textLeft, top, size, color, textHeight, text, active);
         // Counts start 4 pixels after the text, with behind placed after ahead.
         int countLeft = textLeft + (textWidth + 4);
         if (aheadText != null) {
            this.drawText(gc, countLeft, top, size, gc.getDevice().getSystemColor(SWT.COLOR_DARK_RED), textHeight, aheadText, active);
            countLeft += aheadWidth;
         }

         if (behindText != null) {
            this.drawText(gc, countLeft, top, size, gc.getDevice().getSystemColor(SWT.COLOR_DARK_GREEN), textHeight, behindText, active);
         }
      }

      // The width is stored even when a colour did not resolve and nothing was drawn.
      this.setWidth(right);
      return right;
   }
}
