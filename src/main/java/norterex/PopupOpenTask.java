/*
 * A delayed task that treats a still-held press as a long click on the pressed item, and ends the
 * press if the item handles it.
 */
package norterex;

class PopupOpenTask implements Runnable {
   final ToolbarEventListener listener;

   PopupOpenTask(ToolbarEventListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      // It runs only while it is still the listener's pending task, so clearing or replacing that
      // field cancels a stale timer.
      if (this.listener.pendingPopupTask == this && this.listener.toolbar.dragPoint != null && this.listener.toolbar.focusItem != null) {
         this.listener.pendingPopupTask = null;
         if (this.listener.toolbar.focusItem.activate(this.listener.toolbar.dragPoint.x, this.listener.toolbar.dragPoint.y, true)) {
            this.listener.toolbar.dragPoint = null;
            this.listener.toolbar.focusItem = null;
            this.listener.toolbar.redraw();
            this.listener.toolbar.setCapture(false);
         }

      }
   }
}
