/*
 * An SWT layout that stacks toolbar items in one row or column, with a one-pixel gap between items
 * and a one-pixel inset on the cross axis. In a row, flexible items share the leftover width. When
 * items overflow, the trailing ones collapse to zero size and the overflow button can take their
 * place at the right edge. An overflow button without its own menu is left out of the row's
 * sizing. Items are measured only on a flush.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.Nullable;

class ToolbarLayout extends Layout {
   final boolean horizontal;
   final ToolbarComposite toolbar;

   ToolbarLayout(ToolbarComposite toolbar, boolean horizontal) {
      this.toolbar = toolbar;
      this.horizontal = horizontal;
   }

   protected Point computeSize(Composite composite, int wHint, int hHint, boolean flush) {
      if (flush) {
         this.measureItems();
      }

      int w = 0;
      int h = 0;
      if (this.horizontal) {
         PopupToolbarItem popup = this.toolbar.getOverflowButton();
         Iterator itemIterator = this.toolbar.items.iterator();

         while(itemIterator.hasNext()) {
            ToolbarItem item = (ToolbarItem)itemIterator.next();
            if (item != popup || popup == null || !popup.isMenuless()) {
               if (w > 0) {
                  ++w;
               }

               w += item.getPreferredWidth();
               h = Math.max(h, item.getPreferredHeight());
            }
         }

         // Adds the one-pixel inset above and below.
         h += 2;
         // When an overflowButton is set, the preferred width becomes that button's width instead
         // of the row total.
         if (this.toolbar.overflowButton != null) {
            w = this.toolbar.overflowButton.getPreferredWidth();
         }

         // A minimum-size request likewise reports only the overflow button's width.
         if (Layouts.isMinimumSizeRequest(composite)) {
            ToolbarItem item = this.toolbar.getOverflowButton();
            if (item != null) {
               w = item.getPreferredWidth();
            }
         }
      } else {
         Iterator itemIterator = this.toolbar.items.iterator();

         while(itemIterator.hasNext()) {
            ToolbarItem item = (ToolbarItem)itemIterator.next();
            if (h > 0) {
               ++h;
            }

            h += item.getPreferredHeight();
            w = Math.max(w, item.getPreferredWidth());
         }

         w += 2;
      }

      return new Point(w, h);
   }

   protected void layout(Composite composite, boolean flush) {
      if (flush) {
         this.measureItems();
      }

      Point size = composite.getSize();
      if (this.horizontal) {
         PopupToolbarItem popup = this.toolbar.getOverflowButton();
         int h = 0;
         int neededW = 0;
         int stretches = 0;
         Iterator itemIterator = this.toolbar.items.iterator();

         while(itemIterator.hasNext()) {
            ToolbarItem item = (ToolbarItem)itemIterator.next();
            h = Math.max(h, item.getPreferredHeight());
            if (item != popup || popup == null || !popup.isMenuless()) {
               if (neededW > 0) {
                  ++neededW;
               }

               neededW += item.getPreferredWidth();
               if (item.isFlexible()) {
                  ++stretches;
               }
            }
         }

         int width = size.x;
         // For example, width 300 with 240 needed and two flexible items gives freeW 60 and flexW
         // 30 each.
         int freeW = Math.max(0, width - neededW);
         int flexW = stretches > 0 ? freeW / stretches : 0;
         if (this.toolbar.overflowButton != null) {
            // The field's button is parked at the right edge with zero size; layoutHorizontal may
            // then give it real bounds.
            this.hideAt(this.toolbar.overflowButton, width);
         }

         this.layoutHorizontal(width, freeW, flexW, h, stretches, this.toolbar.overflowButton != null ? this.toolbar.overflowButton : popup);
      } else {
         int w = 0;

         Iterator itemIterator;
         ToolbarItem item;
         // The first pass finds the widest item so every item in the column gets that width.
         for(itemIterator = this.toolbar.items.iterator(); itemIterator.hasNext(); w = Math.max(w, item.getPreferredWidth())) {
            item = (ToolbarItem)itemIterator.next();
         }

         int y = 0;
         itemIterator = this.toolbar.items.iterator();

         while(itemIterator.hasNext()) {
            item = (ToolbarItem)itemIterator.next();
            int h = item.getPreferredHeight();
            item.setBounds(1, y, w, h);
            y += h + 1;
         }
      }

      this.toolbar.redraw();
   }

   private void layoutHorizontal(int w, int freeW, int flexW, int h, int stretches, @Nullable PopupToolbarItem popupPane) {
      // pressedItem ends up as the leftmost hidden item that has a popup, or null.
      this.toolbar.pressedItem = null;
      int x = 0;

      Iterator itemIterator = this.toolbar.items.iterator();

      while(itemIterator.hasNext()) {
         ToolbarItem item = (ToolbarItem)itemIterator.next();
         if (item == popupPane && popupPane != null && popupPane.isMenuless()) {
            this.hideAt(popupPane, w);
         } else {
            int itemW = item.getPreferredWidth();
            if (item.isFlexible()) {
               itemW += flexW;
               freeW -= flexW;
               --stretches;
               if (stretches == 0) {
                  // The last flexible item also takes the remainder left by the integer division.
                  itemW += freeW;
               }
            }

            item.setBounds(x, 1, itemW, h);
            x += itemW + 1;
         }
      }

      // Trailing items that don't fit are hidden; the overflow button takes their place.
      if (x > w + 1 && popupPane != null) {
         // xL is where the overflow button starts. Items are taken from the right, each giving
         // back its width plus its gap, until the row ends left of xL. For example, width 200 and
         // a 30-wide button give xL 170.
         int xL = w - popupPane.getPreferredWidth();

         for(int i = this.toolbar.items.size() - 1; i >= 0 && x > xL; --i) {
            ToolbarItem item = (ToolbarItem)this.toolbar.items.get(i);
            if (item != popupPane || popupPane == null || !popupPane.isMenuless()) {
               x -= 1;
               x -= item.getPreferredWidth();
               if (item != popupPane) {
                  this.hideAt(item, xL);
                  if (item.hasPopup()) {
                     if (this.toolbar.pressedItem == null) {
                        // The overflow button is moved to xL only for the first hidden item that
                        // has a popup.
                        popupPane.setBounds(xL, 1, popupPane.getPreferredWidth(), h);
                     }

                     this.toolbar.pressedItem = item;
                  }
               }
            }
         }

      }
   }

   private void hideAt(ToolbarItem item, int x) {
      // Collapses the item to zero size at x, keeping the one-pixel top inset.
      item.setBounds(x, 1, 0, 0);
   }

   private void measureItems() {
      int scale = DpiUtil.getDpiFactor(this.toolbar);
      GC gc = new GC(this.toolbar);

      try {
         Iterator itemIterator = this.toolbar.items.iterator();

         while(itemIterator.hasNext()) {
            ToolbarItem item = (ToolbarItem)itemIterator.next();
            item.measure(gc, scale);
         }

         if (this.toolbar.overflowButton != null) {
            this.toolbar.overflowButton.measure(gc, scale);
         }
      } finally {
         // The GC is disposed even if an item's measure throws.
         gc.dispose();
      }

   }
}
