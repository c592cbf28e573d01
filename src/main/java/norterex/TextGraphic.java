package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plain text entry of a commit row's labels, drawn in the ref colour without a frame.
 */
class TextGraphic extends GraphPart {
   /** The commit the text stands for, if any. */
   @Nullable
   private final TextSource2 source;
   private final String text;

   TextGraphic(@Nullable TextSource2 source, String text, @NotNull CommitGraphNode node, @Nullable PaintState state, int leftOffset) {
      super(node, leftOffset);
      this.source = source;
      this.text = text;
   }

   @Override
   public int paint(int left, int top, int size, boolean onScreen, @Nullable PaintState rowColor, GC gc, boolean active) {
      this.setPosition(left, size);
      Point textSize = this.measureText(this.text, gc);
      // Two pixels of padding on either side, as for the framed labels.
      int right = left + 2 + textSize.x + 2;
      Color color = this.resolveColor(rowColor);
      if (color != null) {
         this.drawText(gc, left + 2, top, size, color, textSize.y, this.text, active);
         this.setWidth(right);
      }
      return right;
   }
}
