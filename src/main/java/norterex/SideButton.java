/*
 * Narrow custom-drawn button showing a label rotated along a panel side, with a colored edge line
 * and a small triangle after the text. One listener records where the first mouse button was
 * pressed. It runs the UiAction when the release lands within three pixels of that point and
 * inside the control. The same listener paints on request and forces a redraw for one more
 * registered event type. The tooltip follows the action's tooltip and keystroke properties.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

final class SideButton {
   private final Control button;
   private final String label;
   private final Color color;
   private Point pressPoint;

   public SideButton(final String label, final boolean isLast, final UiAction action, final DiffColors colorSource, final Composite parent) {
      this.label = label;
      this.button = new Composite(parent, 536870912);
      ThemeHelper.setSkinClass("changesSideButton", this.button);
      // The measured point puts text height across and text length along, because the label is
      // drawn rotated.
      Layouts.storePreferredSize(this.button, this.measureLabel());
      // One listener serves all four registered event types and dispatches on e.type.
      final Listener listener = (e) -> {
         switch(e.type) {
         case 3:
            // pressPoint is null unless the press came from the first mouse button, which makes
            // the next release be ignored.
            this.pressPoint = this.pressPointOf(e);
            break;
         case 4:
            if (!this.isClickNearPress(e)) {
               this.pressPoint = null;
               return;
            }
            action.performWithoutWidget();
            break;
         case 9:
            this.paint(isLast, label, e.gc);
            break;
         case 11:
            this.button.redraw();
         case 5:
         case 6:
         case 7:
         case 8:
         case 10:
         default:
         }
      };
      this.button.addListener(3, listener);
      this.button.addListener(4, listener);
      this.button.addListener(9, listener);
      this.button.addListener(11, listener);
      this.color = colorSource.getControlColor(this.button);
      // The tooltip is rebuilt only when the tooltip or keystroke property changes.
      action.addPropertyListener((n) -> {
         if (n.equals("ToolTip") || n.equals("Keystroke")) {
            this.button.setToolTipText(action.getFullToolTip());
         }

      });
   }

   public Control getControl() {
      return this.button;
   }

   private @Nullable Point pressPointOf(final Event e) {
      if (e.button != 1) {
         return null;
      } else {
         return new Point(e.x, e.y);
      }
   }

   private boolean isClickNearPress(final Event e) {
      if (this.pressPoint == null) {
         return false;
      } else if (e.button == 1 && BitUtils.squaredDistance(this.pressPoint.x, this.pressPoint.y, e.x, e.y) <= 9) {
         final Point size = this.button.getSize();
         return MathUtil.inRange(0L, (long)e.x, (long)size.x) && MathUtil.inRange(0L, (long)e.y, (long)size.y);
      } else {
         return false;
      }
   }

   private Point measureLabel() {
      // A temporary GC is used for measuring and disposed in finally, since GCs hold native
      // resources.
      final GC gc = new GC(this.button);
      try {
         gc.setAntialias(1);
         gc.setFont(this.button.getFont());
         final Point textExtent = gc.stringExtent(this.label);
         final int height = textExtent.y;
         // Length adds a 4-pixel gap plus one text height for the triangle. Example: text 50x14
         // gives width 68 and the point (15, 70), that is height plus 1 and width plus 2.
         final int width = textExtent.x + 4 + height;
         return new Point(height + 1, width + 2);
      } finally {
         gc.dispose();
      }
   }

   private void paint(final boolean isLast, final String label, final GC gc) {
      // Painting is skipped once the color is disposed, because SWT refuses to draw with a
      // disposed color.
      if (this.color.isDisposed()) {
         return;
      }
      final Point size = this.button.getSize();
      final int descent = gc.getFontMetrics().getDescent();
      final Point textExtent = gc.stringExtent(label);
      final int textHeight = textExtent.y;
      final int textLength = textExtent.x + 4 + textHeight;
      // The 1-pixel colored line sits on the right edge for the last button and on the left edge
      // otherwise.
      final int right = isLast ? size.x - 1 : 0;
      gc.setBackground(this.color);
      gc.fillRectangle(right, 0, 1, size.y);
      gc.setAntialias(1);
      final Transform transform = new Transform(gc.getDevice());
      // The text is centered along the control's height. The last button rotates it -90 degrees
      // from a point below the text start, so it reads bottom to top. Others rotate 90 degrees
      // after shifting right by the text height plus 2, so it reads top to bottom.
      if (isLast) {
         transform.translate(0.0F, (float)((size.y - textLength) / 2 + textExtent.x));
         transform.rotate(-90.0F);
      } else {
         transform.translate((float)(textExtent.y + 2), (float)((size.y - textLength) / 2));
         transform.rotate(90.0F);
      }

      gc.setTransform(transform);
      gc.drawString(label, 0, 0, true);
      gc.setBackground(gc.getForeground());
      // In rotated coordinates the triangle is centered half a text height past the 4-pixel gap
      // and one text height wide. Its base sits at text height minus descent and its apex at 1.
      final int triangleBase = textExtent.x + 4 + textHeight / 2;
      gc.fillPolygon(new int[]{triangleBase - textHeight / 2, textExtent.y - descent, triangleBase + textHeight / 2, textExtent.y - descent, triangleBase, 1});
      // The transform is removed from the GC and disposed, since Transform holds native resources.
      gc.setTransform((Transform)null);
      transform.dispose();
   }
}
