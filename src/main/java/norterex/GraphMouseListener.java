/*
 * Handles mouse moves, exits, presses, releases and context-menu requests on the graph. For each
 * it resolves the item under the pointer with CommitPopupHandler.findRefAt. Hovering over any item
 * turns the hand cursor on, and leaving turns it off. A left click selects a commit or opens a ref
 * link. A mouse-triggered context menu over a ref shows that ref's menu. The pressed flag links
 * each release to an earlier left press.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

final class GraphMouseListener implements Listener {
   final LabelRenderer labelProvider;
   final GraphPanel graphPanel;
   final WaitCursorHandle hoverState;
   final CommitClickListener commitClickListener;
   final ActionRegistry refMenuOpener;
   final Control control;

   /**
    * True only after a left-button press and until the next release.
    */
   private boolean pressed;

   GraphMouseListener(LabelRenderer labelProvider,
                      GraphPanel graphPanel,
                      WaitCursorHandle hoverState,
                      CommitClickListener commitClickListener,
                      ActionRegistry refMenuOpener,
                      Control control)
   {
      this.labelProvider = labelProvider;
      this.graphPanel = graphPanel;
      this.hoverState = hoverState;
      this.commitClickListener = commitClickListener;
      this.refMenuOpener = refMenuOpener;
      this.control = control;
   }

   @Override
   public void handleEvent(Event event) {
      if (event.type == SWT.MouseMove) {
         boolean found = CommitPopupHandler.findRefAt(event.x, event.y, labelProvider, graphPanel) != null;

         if (found) {
            hoverState.setWaiting(true);
         }
         else {
            hoverState.setWaiting(false);
         }
      }
      else if (event.type == SWT.MouseExit) {
         hoverState.setWaiting(false);
      }
      else if (event.type == SWT.MouseDown) {
         // Only button 1 arms the click; any other press disarms it.
         if (event.button != 1) {
            pressed = false;
         }
         else {
            pressed = true;
         }
      }
      else if (event.type == SWT.MouseUp) {
         if (!pressed)
            return;
         // The flag is reset on every release, so a press counts for at most one click.
         pressed = false;

         if (event.button != 1)
            return;

         Object commitRef = CommitPopupHandler.findRefAt(event.x, event.y, labelProvider, graphPanel);

         if (commitRef instanceof TextSource2) {
            boolean addToSelection = (event.stateMask & SWT.MOD1) != 0; //Cmd is also Modifier1 in OSX
            commitClickListener.handleCommitClicked((TextSource2)commitRef, addToSelection);
            // Clearing doit marks the event as handled here.
            event.doit = false;
         }

         if (commitRef instanceof String) {
            refMenuOpener.openLink((String)commitRef);
            event.doit = false;
         }
      }
      else if (event.type == SWT.MenuDetect) {
         // In SWT a detail of 0 marks a mouse-triggered request, so menus opened from the keyboard
         // are left alone.
         if (event.detail != 0)
            return;

         // MenuDetect gives display coordinates; they are converted for the lookup, while the menu
         // is placed at the display coordinates.
         Point controlPoint = graphPanel.getControl().toControl(event.x, event.y);
         Object commitRef = CommitPopupHandler.findRefAt(controlPoint.x, controlPoint.y, labelProvider, graphPanel);
         if (commitRef instanceof String) {
            MenuBuilder menuBuilder = new MenuBuilder(false, control.getShell());
            refMenuOpener.register((String)commitRef, menuBuilder, control);

            // Returns null when the ref added no items, in which case no menu is shown.
            Menu menu = menuBuilder.disposeIfEmpty();

            if (menu == null)
               return;

            PopupMenus.disposeOnHide(menu);
            menu.setLocation(event.x, event.y);
            menu.setVisible(true);
            event.doit = false;
         }
      }
   }
}
