/*
 * A single SWT listener for the toolbar that paints, tracks the item under the pointer, shows
 * tooltips and turns presses into clicks or long clicks. It shares press state with the toolbar
 * and PopupOpenTask. dragPoint and focusItem record where and on which item the press happened,
 * and pendingPopupTask holds the timer that may fire a long click.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ToolbarEventListener implements Listener {
   /**
    * This is cleared on exit, press and release, and on motion that leaves the pressed item or the
    * click distance. PopupOpenTask acts only while it still holds that task.
    */
   Runnable pendingPopupTask;
   final ToolbarComposite toolbar;

   ToolbarEventListener(ToolbarComposite toolbar) {
      this.toolbar = toolbar;
   }

   @Override
   public void handleEvent(Event e) {
      if (e.type == 9) {
         this.toolbar.paintItems(e);
      } else if (e.type != 5 && e.type != 6) {
         if (e.type == 32) {
            // No tooltip is shown while any mouse button is held.
            ToolbarItem item = (e.stateMask & SWT.BUTTON_MASK) == 0 ? this.toolbar.findItemAt(e.x, e.y) : null;
            this.toolbar.setToolTipText(item != null ? item.getTooltip() : null);
         } else if (e.type == 7) {
            this.pendingPopupTask = null;
            if (this.toolbar.activeItem != null) {
               this.toolbar.activeItem = null;
               this.toolbar.redraw();
            }

            this.toolbar.dragPoint = null;
            this.toolbar.focusItem = null;
         } else if (e.type == 3) {
            this.pendingPopupTask = null;
            // Only a left press with no button already down starts a click; any other press clears
            // the press state.
            if (e.button == 1 && (e.stateMask & SWT.BUTTON_MASK) == 0) {
               this.updateHoverItem(e);
               if (this.toolbar.activeItem != null) {
                  if (this.toolbar.activeItem.tryOpenPopup(e.x, e.y)) {
                     this.toolbar.dragPoint = null;
                     this.toolbar.focusItem = null;
                     return;
                  }

                  this.toolbar.dragPoint = new Point(e.x, e.y);
                  this.toolbar.focusItem = this.toolbar.activeItem;
                  this.toolbar.redraw();
                  this.toolbar.setCapture(true);
                  // Holding the mouse button opens the popup after a delay.
                  this.pendingPopupTask = new PopupOpenTask(this);
                  UiThread.timerExec(ToolbarComposite.popupTimeoutDesc.getValue(), this.pendingPopupTask);
                  return;
               }
            }

            this.toolbar.dragPoint = null;
            this.toolbar.focusItem = null;
            this.toolbar.redraw();
         } else if (e.type == 4) {
            this.pendingPopupTask = null;
            // The hovered item is activated only for a left release near the recorded press.
            // Without a recorded press, isWithinClickDistance is false.
            if (e.button == 1 && (e.stateMask & SWT.BUTTON_MASK) == 524288 && this.toolbar.activeItem != null && this.isWithinClickDistance(e.x, e.y)) {
               this.toolbar.activeItem.activate(e.x, e.y, false);
            }

            this.toolbar.dragPoint = null;
            this.toolbar.focusItem = null;
            this.toolbar.redraw();
            this.toolbar.setCapture(false);
         }
      } else {
         this.updateHoverItem(e);
         // Motion that leaves the pressed item or moves too far from the press cancels the pending
         // long click.
         if (this.toolbar.focusItem != this.toolbar.activeItem || !this.isWithinClickDistance(e.x, e.y)) {
            this.pendingPopupTask = null;
         }
      }

   }

   private void updateHoverItem(Event e) {
      ToolbarItem item = this.toolbar.findItemAt(e.x, e.y);
      if (ToolbarComposite.logger.isDebugEnabled()) {
         ToolbarComposite.logger.debug("new hover item " + Debug.describe(item) + " - current: " + Debug.describe(this.toolbar.activeItem));
      }

      if (item != this.toolbar.activeItem) {
         this.toolbar.activeItem = item;
         this.toolbar.redraw();
      }

   }

   private boolean isWithinClickDistance(int x, int y) {
      if (this.toolbar.dragPoint == null) {
         return false;
      } else {
         // A negative maximum allows any distance. Otherwise the truncated Euclidean distance must
         // be strictly below the maximum, so with a maximum of 10 a move of (6, 8) gives 10 and
         // fails.
         int maxDistance = ToolbarComposite.propDescC.getValue();
         if (maxDistance < 0) {
            return true;
         } else {
            int dist = this.distance(this.toolbar.dragPoint.x - x, this.toolbar.dragPoint.y - y);
            return dist < maxDistance;
         }
      }
   }

   private int distance(int dx, int dy) {
      return (int)Math.sqrt((double)(dx * dx + dy * dy));
   }
}
