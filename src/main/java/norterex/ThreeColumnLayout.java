/*
 * An SWT layout that places three controls in a row, with the toolbar's control at the right edge,
 * and chooses one of four arrangements according to the composite's width. With the most space the
 * middle control gets twice its default width. With less space the middle control stretches to
 * fill the gap, and below that the left control is moved to x = size.x, past the right edge. In
 * the narrowest case the toolbar also gives up width. Every control spans the full height.
 * computeSize counts only the middle and right controls plus one gap, because the left control is
 * the first to be dropped.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public final class ThreeColumnLayout extends Layout {
   private final int gap;
   private final Control left;
   private final Control middle;
   private final Control right;

   public ThreeColumnLayout(Control left, Control middle, ToolbarFactory toolbar) {
      this.left = left;
      this.middle = middle;
      this.right = toolbar.getControl();
      Margins margins = Margins.getDefault();
      // The gap between columns is the horizontal gap, scaled by the DPI factor of the left
      // control.
      this.gap = margins.getHorizontalGap() * DpiUtil.getDpiFactor(left);
   }

   protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
      Point middlePoint = Layouts.getSizeDefault(this.middle);
      if (Platform2.isLinux()) {
         middlePoint = new Point(middlePoint.x, middlePoint.y + 2);
      }

      Point rightPoint = Layouts.computeMinimumSize(this.right);
      // The left control is not counted here: at exactly this width, layout takes the third branch
      // and places the left control outside the visible area.
      int minWidth = middlePoint.x + this.gap + rightPoint.x;
      int minHeight = Math.max(middlePoint.y, rightPoint.y);
      return new Point(minWidth, minHeight);
   }

   protected void layout(Composite composite, boolean flushCache) {
      Point size = composite.getSize();
      Point leftPoint = Layouts.getSizeDefault(this.left);
      Point middlePoint = Layouts.getSizeDefault(this.middle);
      Point rightPoint = Layouts.getSizeDefault(this.right);
      Point rightPointMin = Layouts.computeMinimumSize(this.right);
      int leftWidth;
      int rightWidth;
      int leftHeight;
      int middleHeight;
      // Widest case, right-aligned. For example, with gap 5, left 40, middle 100 and right 60, it
      // needs 40+5+200+5+60 = 310. At size.x 400 the right control sits at 340, the middle at
      // 340-205 = 135 with width 200, and the left at 135-45 = 90, leaving 90 empty pixels on the
      // left.
      if (size.x >= leftPoint.x + this.gap + 2 * middlePoint.x + this.gap + rightPoint.x) {
         leftWidth = size.x - rightPoint.x;
         Layouts.setBoundsAligned(this.right, rightPoint.x, rightPoint.y, leftWidth, 0, rightPoint.x, size.y, true, true, false, false);
         rightWidth = leftWidth - (2 * middlePoint.x + this.gap);
         Layouts.setBoundsAligned(this.middle, middlePoint.x * 2, middlePoint.y, rightWidth, 0, middlePoint.x * 2, size.y, true, true, false, false);
         leftHeight = rightWidth - (leftPoint.x + this.gap);
         Layouts.setBoundsAligned(this.left, leftPoint.x, leftPoint.y, leftHeight, 0, leftPoint.x, size.y, true, true, false, false);
      } else if (size.x >= leftPoint.x + this.gap + middlePoint.x + this.gap + rightPoint.x) {
         leftWidth = size.x - rightPoint.x;
         Layouts.setBoundsAligned(this.right, rightPoint.x, rightPoint.y, leftWidth, 0, rightPoint.x, size.y, true, true, false, false);
         rightWidth = leftWidth - 2 * this.gap - leftPoint.x;
         Layouts.setBoundsAligned(this.middle, rightWidth, middlePoint.y, leftPoint.x + this.gap, 0, rightWidth, size.y, true, true, false, false);
         Layouts.setBoundsAligned(this.left, leftPoint.x, leftPoint.y, 0, 0, leftPoint.x, size.y, true, true, false, false);
      } else if (size.x >= middlePoint.x + this.gap + rightPoint.x) {
         leftWidth = size.x - rightPoint.x;
         Layouts.setBoundsAligned(this.right, rightPoint.x, rightPoint.y, leftWidth, 0, rightPoint.x, size.y, true, true, false, false);
         rightWidth = leftWidth - this.gap;
         Layouts.setBoundsAligned(this.middle, rightWidth, middlePoint.y, 0, 0, rightWidth, size.y, true, true, false, false);
         Layouts.setBoundsAligned(this.left, leftPoint.x, leftPoint.y, size.x, 0, leftPoint.x, size.y, true, true, false, false);
      } else {
         // The toolbar gets what remains after the middle's default width and a gap, passed
         // through MathUtil.clamp with its minimum and default widths, and drops to its minimum
         // when that is under twice the minimum. For example, with toolbar minimum 20, default 60,
         // middle 100, gap 5 and size.x 140: 140-105 = 35, which is under 40, so the width becomes
         // 20 and the middle gets 115.
         leftHeight = size.x - middlePoint.x - this.gap;
         leftHeight = MathUtil.clamp(rightPointMin.x, leftHeight, rightPoint.x);
         if (leftHeight < rightPointMin.x * 2) {
            leftHeight = rightPointMin.x;
         }

         middleHeight = size.x - leftHeight;
         Layouts.setBoundsAligned(this.right, leftHeight, rightPoint.y, middleHeight, 0, leftHeight, size.y, true, true, false, false);
         int middleWidth = middleHeight - this.gap;
         Layouts.setBoundsAligned(this.middle, middleWidth, middlePoint.y, 0, 0, middleWidth, size.y, true, true, false, false);
         Layouts.setBoundsAligned(this.left, leftPoint.x, leftPoint.y, size.x, 0, leftPoint.x, size.y, true, true, false, false);
      }

   }
}
