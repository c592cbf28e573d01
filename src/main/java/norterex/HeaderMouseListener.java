/*
 * Handles menu-detect and dispose events for the table. A menu request is converted to table
 * coordinates and stored as lastPoint. Inside the header it rebuilds and opens the column menu.
 * Anywhere else it notifies selection listeners and rebuilds the row context menu before opening
 * it. On dispose, both menus are disposed.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

class HeaderMouseListener implements Listener {
  final AcceleratorTable owner;

  HeaderMouseListener(AcceleratorTable owner) {
    this.owner = owner;
  }

  @Override
  public void handleEvent(Event event) {
    // 35 is SWT.MenuDetect and 12 is SWT.Dispose.
    if (event.type == 35) {
      if (this.owner.focusOnMouse) {
        this.owner.table.setFocus();
      }

      Point point = this.owner.table.getDisplay().map(null, this.owner.table, event.x, event.y);
      this.owner.lastPoint = point;
      boolean inHeader;
      // On macOS 10.10 or later, any point with negative y counts as the header. Elsewhere the
      // header is the band of header-height pixels at the top of the client area. Example: with
      // clientArea.y 0 and a header height of 20, y 0 to 19 is the header and y 20 is a row.
      if (Platform2.isMac10_10OrLater()) {
        inHeader = point.y < 0;
      } else {
        Rectangle clientArea = this.owner.table.getClientArea();
        inHeader = clientArea.y <= point.y && point.y < clientArea.y + this.owner.table.getHeaderHeight();
      }

      if (inHeader) {
        if (this.owner.columnMenu != null) {
          this.owner.rebuildColumnMenu();
          this.showMenuAt(this.owner.columnMenu, event.x, event.y);
        }
      } else {
        // The previous context menu is disposed first, so each request builds a fresh one.
        if (this.owner.contextMenu != null) {
          this.owner.contextMenu.dispose();
          this.owner.contextMenu = null;
        }

        // Selection listeners and the optional mouse listener run before the menu is built. If the
        // mouse listener sets contextMenu itself, the context-menu provider is skipped.
        AcceleratorTable.notifySelectionListenersOf(this.owner);
        if (this.owner.mouseListener != null) {
          this.owner.mouseListener.handleEvent(event);
        }

        if (this.owner.contextMenu == null && this.owner.contextMenuListener != null) {
          // 8 is SWT.POP_UP. The provider fills the new menu for the pointer position and gets
          // releaseMenu when the menu is disposed.
          this.owner.contextMenu = new Menu(this.owner.table.getShell(), 8);
          this.owner.contextMenuListener.showAt(this.owner.contextMenu, point);
          this.owner.contextMenu.addListener(12, (disposeEvent) -> {
            this.owner.contextMenuListener.releaseMenu(this.owner.contextMenu);
          });
        }

        if (this.owner.contextMenu != null) {
          this.showMenuAt(this.owner.contextMenu, event.x, event.y);
        }
      }
    } else if (event.type == 12) {
      if (this.owner.columnMenu != null) {
        this.owner.columnMenu.dispose();
      }

      if (this.owner.contextMenu != null) {
        this.owner.contextMenu.dispose();
      }
    }

  }

  private void showMenuAt(Menu menu, int x, int y) {
    menu.setLocation(x, y);
    menu.setVisible(true);
  }
}
