/*
 * Measures and paints a button made of an optional icon, optional text and an optional drop-down
 * symbol, leaving subclasses only the content hooks. measure sets the preferred size plus
 * leftOffset, where content starts, and arrowWidth, the arrow area's offset from the item's left
 * edge. paint sets textY, which subclasses use to test whether a press falls in the arrow area. In
 * the new style the symbol is appended to the text; otherwise it is drawn beside the content.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ToolbarItemBase extends ToolbarItem {
   private int leftOffset;
   protected int textY;
   protected int arrowWidth;
   final ToolbarComposite toolbar;

   protected ToolbarItemBase(ToolbarComposite toolbar) {
      super(toolbar);
      this.toolbar = toolbar;
   }

   @Nullable
   protected abstract Image getIcon();

   @Nullable
   protected String getText() {
      return null;
   }

   protected boolean isEnabled() {
      return true;
   }

   protected boolean isHighlighted() {
      return false;
   }

   protected boolean hasPopupArrow() {
      return false;
   }

   @Override
   public final void measure(@NotNull GC gc, int scale) {
      int w = 0;
      int h = 0;
      Image icon = this.getIcon();
      if (icon != null) {
         Rectangle iconBounds = icon.getBounds();
         w = iconBounds.width;
         h = iconBounds.height;
      }

      String text = this.getDisplayText();
      Point extent;
      if (text != null) {
         extent = gc.stringExtent(text);
         // In the new style the arrow boundary is the plain text width, and the measured text
         // includes a space plus the symbol.
         if (ToolbarComposite.isNewStyle()) {
            if (this.hasPopupArrow()) {
               this.arrowWidth = extent.x;
               extent = gc.stringExtent(text + " " + ToolbarComposite.getOverflowId());
            }
         }

         w = Math.max(w, extent.x);
         h += extent.y;
      }

      // Otherwise the symbol sits to the right: its boundary is the content width plus 4, and the
      // item widens by the symbol width plus 8 per scale unit.
      if (this.hasPopupArrow() && (text == null || !ToolbarComposite.isNewStyle())) {
         extent = gc.stringExtent(ToolbarComposite.getOverflowId());
         this.arrowWidth = w + 4;
         w += extent.x + 8 * scale;
      }

      int spacing = scale * this.toolbar.getPadding();
      this.leftOffset = spacing;
      int minW = w;
      // By default the width is raised to at least the height and the extra is split to center the
      // content. For example, a 16x16 icon above text 10 wide and 14 high gives w 16 and h 30;
      // computeWidth returns 30, delta is 7, and leftOffset becomes padding plus 7.
      w = this.computeWidth(w, h);
      int delta = (w - minW) / 2;
      this.leftOffset += delta;
      if (this.arrowWidth > 0) {
         // The boundary shifts by the same centering and padding, so it stays measured from the
         // item's left edge.
         this.arrowWidth += delta + spacing;
      }

      this.preferredWidth = w + 2 * spacing;
      this.preferredHeight = h + 2 * spacing;
   }

   @Override
   public final void paint(@NotNull GC gc, boolean hovered, boolean active, int scale, Color dimColor, Color selectionColor, Color borderColor) {
      Color oldBgColor = gc.getBackground();
      Color oldFgColor = gc.getForeground();
      if (ToolbarComposite.isDebug()) {
         gc.setForeground(this.toolbar.getDisplay().getSystemColor(6));
         if (this.leftOffset > 0) {
            ToolbarComposite.drawVerticalLine(gc, this.x + this.leftOffset, this.y, this.y + this.height);
         }

         if (this.arrowWidth > 0) {
            ToolbarComposite.drawVerticalLine(gc, this.x + this.arrowWidth, this.y, this.y + this.height);
         }

         gc.setForeground(this.toolbar.getDisplay().getSystemColor(3));
         gc.drawRectangle(this.x, this.y, this.width, this.height);
      }

      boolean enabled = this.isEnabled();
      Image icon = this.getDisplayIcon(enabled);
      String text = this.getDisplayText();
      if (text != null && ToolbarComposite.isNewStyle() && this.arrowWidth > 0) {
         text = text + " " + ToolbarComposite.getOverflowId();
      }

      // Corners are rounded only when antialiasing is unsupported, with a radius that scales with
      // the padding.
      int borderRadius = ToolbarComposite.antialiasSupported ? 0 : 2 * this.toolbar.getPadding() * scale;
      if ((active || this.isHighlighted()) && enabled) {
         gc.setBackground(selectionColor);
         gc.fillRoundRectangle(this.x, this.y, this.width, this.height, borderRadius, borderRadius);
      }

      if (hovered) {
         gc.setForeground(borderColor);
         gc.drawRoundRectangle(this.x, this.y, this.width - 1, this.height - 1, borderRadius, borderRadius);
      }

      this.textY = 0;
      // A pressed item draws its content shifted one scale unit right and down.
      int offset = active ? scale : 0;
      int spacing = this.toolbar.getPadding() * scale;
      gc.setForeground(enabled ? oldFgColor : dimColor);
      if (icon != null && text != null) {
         int iy = this.y + spacing;
         Rectangle iconBounds = icon.getBounds();
         int iw = iconBounds.width;
         int tx = gc.stringExtent(text).x;
         // Icon and text are centered on the wider of the two, with the text directly below the
         // icon.
         int tw = Math.max(iw, tx);
         gc.drawImage(icon, this.x + this.leftOffset + (tw - iw) / 2 + offset, iy + offset);
         int ty = iy + iconBounds.height;
         if (ToolbarComposite.isNewStyle() && this.arrowWidth > 0) {
            // Records the text top so that a press below it and right of the arrow boundary can
            // open the popup.
            this.textY = ty;
         }

         gc.drawString(text, this.x + this.leftOffset + (tw - tx) / 2 + offset, ty + offset, true);
      } else if (icon != null) {
         Rectangle iconBounds = icon.getBounds();
         gc.drawImage(icon, this.x + this.leftOffset + offset, this.y + (this.height - iconBounds.height) / 2 + offset);
      } else if (text != null) {
         Point extent = gc.stringExtent(text);
         gc.drawString(text, this.x + this.leftOffset + offset, this.y + (this.height - extent.y) / 2 + offset, true);
      }

      if ((text == null || !ToolbarComposite.isNewStyle()) && this.arrowWidth > 0) {
         Point extent = gc.stringExtent(ToolbarComposite.getOverflowId());
         // Centers the symbol in the area between arrowWidth and the right edge.
         int arrowX = this.x + (this.width + this.arrowWidth - extent.x) / 2;
         gc.drawString(ToolbarComposite.getOverflowId(), arrowX + offset, this.y + (this.height - extent.y) / 2 + offset, true);
      }

      gc.setBackground(oldBgColor);
      gc.setForeground(oldFgColor);
   }

   @Override
   public final boolean isEnabledFor(boolean horizontal) {
      // Disabled items report false only for a horizontal orientation.
      return !horizontal || this.isEnabled();
   }

   protected int computeWidth(int w, int h) {
      return Math.max(w, h);
   }

   @Nullable
   private Image getDisplayIcon(boolean enabled) {
      Image icon = this.getIcon();
      if (icon != null && !enabled) {
         icon = UiThread.getEventQueue().getDisabledImage(icon);
      }

      return icon;
   }

   @Nullable
   private String getDisplayText() {
      // With text hidden, an item without an icon still shows its text, so it stays labelled.
      if (this.toolbar.showText) {
         return this.getText();
      } else {
         return this.getIcon() == null ? this.getText() : null;
      }
   }
}
