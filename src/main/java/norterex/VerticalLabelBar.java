/*
 * Narrow bar that draws its text turned a quarter-turn, with a small triangle and an optional
 * overlay supplied by a subclass. It works as a button for a UiAction. A left-button press
 * followed by a release within 3 pixels, inside the bar, runs the action. The tooltip and the
 * enabled colour follow the action's property events. The preferred size is measured from the
 * current text at construction and again on each setText.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

abstract class VerticalLabelBar {
   private final Control canvas;
   private final Color background;
   private String text;
   private Point pressPoint;
   private boolean enabled;

   @Nullable
   protected abstract Point measureOverlay(int textHeight);

   protected abstract int drawOverlay(int x, int y, int textHeight, int textSpan, GC gc);

   public VerticalLabelBar(String text, boolean rightSide, UiAction action, Composite composite) {
      this.text = text;
      this.background = composite.getBackground();
      this.canvas = new Composite(composite, 536870912);
      Layouts.storePreferredSize(this.canvas, this.computeSize());
      Listener eventHandler = (event) -> {
         // The numbers are SWT event types: 3 is MouseDown, 4 is MouseUp, 9 is Paint and 11 is
         // Resize.
         switch (event.type) {
            case 3:
               // pointFromEvent gives null for any button other than the first, so pressing
               // another button cancels a pending click.
               this.pressPoint = this.pointFromEvent(event);
               break;
            case 4:
               // A release that is too far from the press clears the press point, so it cannot be
               // completed by a later event.
               if (!this.isNearPressPoint(event)) {
                  this.pressPoint = null;
                  return;
               }

               action.performWithoutWidget();
               break;
            case 9:
               this.paintText(rightSide, this.text, event.gc);
               break;
            case 11:
               // A resize changes where the text is centred, so the whole bar is repainted.
               this.canvas.redraw();
         }

      };
      this.canvas.addListener(3, eventHandler);
      this.canvas.addListener(4, eventHandler);
      this.canvas.addListener(9, eventHandler);
      this.canvas.addListener(11, eventHandler);
      // The enabled flag only changes how the text is coloured. Clicks still call the action.
      this.enabled = action.isEnabled();
      action.addPropertyListener((propertyName) -> {
         if (propertyName.equals("ToolTip") || propertyName.equals("Keystroke")) {
            this.canvas.setToolTipText(action.getFullToolTip());
         }

         if (propertyName.equals("Enabled")) {
            this.enabled = action.isEnabled();
            this.canvas.redraw();
         }

      });
   }

   public void setText(String text) {
      this.text = text;
      Layouts.storePreferredSize(this.canvas, this.computeSize());
      this.canvas.redraw();
   }

   public Control getControl() {
      return this.canvas;
   }

   public boolean isDisposed() {
      return this.canvas.isDisposed();
   }

   @Nullable
   private Point pointFromEvent(Event event) {
      if (event.button != 1) {
         return null;
      } else {
         return new Point(event.x, event.y);
      }
   }

   private boolean isNearPressPoint(Event event) {
      if (this.pressPoint == null) {
         return false;
      } else {
         byte CLICK_DISTANCE = 3;
         // The limit is compared as a square, 3 × 3 = 9. The release must also be made with the
         // first button.
         if (event.button == 1 && BitUtils.squaredDistance(this.pressPoint.x, this.pressPoint.y, event.x, event.y) <= CLICK_DISTANCE * CLICK_DISTANCE) {
            Point size = this.canvas.getSize();
            // The release must also land inside the bar, so dragging out of it and releasing does
            // not count as a click.
            return MathUtil.inRange(0L, (long)event.x, size.x) && MathUtil.inRange(0L, (long)event.y, size.y);
         } else {
            return false;
         }
      }
   }

   private Point computeSize() {
      // A temporary GC with the canvas font measures the text. It is disposed before the overlay
      // is measured.
      GC gc = new GC(this.canvas);
      gc.setAntialias(1);
      gc.setFont(this.canvas.getFont());
      Point text = gc.stringExtent(this.text);
      gc.dispose();
      Point opt = this.measureOverlay(text.y);
      // The width is the larger of the text height and the overlay width, plus 1. The length is
      // the text width, plus 4, plus the text height for the triangle, plus 2, plus 4 and the
      // overlay height when there is an overlay. For example, text of 50×12 with no overlay gives
      // 13×68, and adding a 10×8 overlay gives 13×80.
      return new Point(Math.max(text.y, opt != null ? opt.x : 0) + 1, text.x + 4 + text.y + (opt != null ? 4 + opt.y : 0) + 2);
   }

   private void paintText(boolean rightSide, String text, GC gc) {
      // Nothing is drawn once the parent's background colour has been disposed.
      if (!this.background.isDisposed()) {
         Point canvasExtent = this.canvas.getSize();
         FontMetrics fm = gc.getFontMetrics();
         int DESCENT_OFFSET = fm.getDescent();
         Point textExtent = gc.stringExtent(text);
         Point opt = this.measureOverlay(textExtent.y);
         int GAP = opt != null ? 4 + opt.y : 0;
         int AH = textExtent.y;
         int AW = Math.max(textExtent.y, opt != null ? opt.x : 0);
         int TOTAL_H = textExtent.x + 4 + AW + GAP;
         int lineX = rightSide ? canvasExtent.x - 1 : 0;
         gc.setBackground(this.background);
         // A one-pixel column at the outer edge is filled with the parent's background.
         gc.fillRectangle(lineX, 0, 1, canvasExtent.y);
         gc.setAntialias(1);
         Transform transform = new Transform(gc.getDevice());
         if (rightSide) {
            // The block of length TOTAL_H is centred along the bar. For example, a bar 100 high
            // with TOTAL_H 68 starts the block at 16. On the right side the text is turned -90°
            // from the block's bottom end (y = 84), so it reads upward. On the left it is turned
            // 90° and shifted by the text height.
            transform.translate(0.0F, (float)((canvasExtent.y - TOTAL_H) / 2 + TOTAL_H));
            transform.rotate(-90.0F);
         } else {
            transform.translate((float)textExtent.y, (float)((canvasExtent.y - TOTAL_H) / 2 + GAP));
            transform.rotate(90.0F);
         }

         gc.setTransform(transform);
         // When the action is disabled, the text and triangle are drawn in a fixed system colour
         // instead of the current foreground.
         Color textColor = this.enabled ? gc.getForeground() : this.canvas.getDisplay().getSystemColor(16);
         gc.setForeground(textColor);
         gc.drawString(text, 0, 0, true);
         gc.setBackground(textColor);
         // tip of the arrow triangle, centered behind the text
         final int x = textExtent.x + 4 + AH / 2;
         int TRIANGLE_H = AH / 2;
         gc.fillPolygon(new int[]{x - TRIANGLE_H, textExtent.y - DESCENT_OFFSET, x + TRIANGLE_H, textExtent.y - DESCENT_OFFSET, x, 1});
         // The transform is cleared first, so the overlay is drawn in normal coordinates at the
         // start of the centred block.
         gc.setTransform((Transform)null);
         if (opt != null) {
            this.drawOverlay(0, (canvasExtent.y - TOTAL_H) / 2, opt.x, opt.y, gc);
         }

         transform.dispose();
      }
   }
}
