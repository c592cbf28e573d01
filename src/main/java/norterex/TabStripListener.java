/*
 * Routes the strip's SWT events: paint goes to the strip, a left press selects the tab under the
 * pointer, moves and exits update the hover highlight, and the vertical wheel steps the selection.
 * Hover and selection changes go through the strip's setters, which repaint only when something
 * changes.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TabStripListener implements Listener {
  final BackgroundComposite strip;

  TabStripListener(BackgroundComposite strip) {
    this.strip = strip;
  }

  public void handleEvent(Event e) {
    if (e.type == 9) {
      this.strip.paint(e);
    } else if (e.type == 3) {
      // Reacts only to button 1, and only when no mouse button was already held.
      if (e.button != 1 || (e.stateMask & SWT.BUTTON_MASK) != 0) {
        return;
      }

      Iterator iterator = this.strip.tabs.iterator();

      while (iterator.hasNext()) {
        TabStripItem tab = (TabStripItem) iterator.next();
        if (tab.containsPoint(e.x, e.y)) {
          this.strip.selectTab(tab);
          break;
        }
      }
    } else {
      if (e.type == 5) {
        TabStripItem found = null;

        for (TabStripItem tab : (List<TabStripItem>) this.strip.tabs) {
          // The selected tab is never marked as hovered, so it keeps its normal look.
          if (tab != this.strip.selectedTab && tab.containsPoint(e.x, e.y)) {
            found = tab;
            break;
          }
        }

        this.strip.setHoveredTab(found);
        return;
      }

      if (e.type == 7) {
        this.strip.setHoveredTab(null);
      } else if (e.type == 37) {
        int selectedIndex = this.strip.getSelectedIndex();
        // With no tab selected the wheel does nothing.
        if (selectedIndex < 0) {
          return;
        }

        // A negative count moves to the next tab and any other count to the previous one, stopping
        // at either end. For example, with 3 tabs and index 2 selected, a negative count makes 3,
        // which equals the size, so nothing changes.
        if (e.count < 0) {
          ++selectedIndex;
          if (selectedIndex == this.strip.tabs.size()) {
            return;
          }
        } else if (--selectedIndex < 0) {
          return;
        }

        this.strip.selectIndex(selectedIndex);
      }
    }

  }
}
