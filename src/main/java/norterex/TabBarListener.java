/*
 * Drives a DockTabFolder's tab bar: paint goes to the owner, hover and button events hit-test the
 * selected TabCell, and the wheel steps the selection. register subscribes this one listener to
 * all eight event types handled here.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paint and mouse listener for a folder's tab bar.
 */
class TabBarListener implements Listener {

    final DockTabFolder owner;

    TabBarListener(DockTabFolder owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.Paint) {
            owner.paint(event.gc);
        } else if (event.type == SWT.MouseEnter
                || event.type == SWT.MouseMove || event.type == SWT.MouseExit) {
            // Hover counts only with no button held and the pointer in the selected tab's
            // close-symbol gap; capture is taken when hover starts and released when it ends.
            boolean hovered = (event.stateMask & SWT.BUTTON_MASK) == 0
                    && owner.selectedTab.containsInGap(event.x, event.y);
            if (owner.selectedTab.setHovered(hovered)) {
                owner.setCapture(hovered);
            }
        } else if (event.type == SWT.MouseDown) {
            // Any press releases capture first, even one ignored below.
            owner.setCapture(false);

            // Ignore the press while another mouse button is already held.
            boolean buttonPressed = (event.stateMask & SWT.BUTTON_MASK) != 0;
            if (buttonPressed) {
                return;
            }
            if (event.button == 1) {
                // Selects whatever tab tabAt finds and focuses its control; a miss does nothing.
                TabCell tab = owner.tabAt(event.x, event.y);
                if (tab != null) {
                    owner.setSelectedTab(tab);
                    DpiUtil.focusIfNeeded(tab.control);
                }
            } else if (event.button == 2 && owner.selectedTab.containsPoint(event.x, event.y)) {
                owner.fireEvent(21);
            }
        } else if (event.type == SWT.MouseUp) {
            // A left release in the gap fires the same event number as a middle press on the
            // selected tab.
            if (event.button == 1 && owner.selectedTab.containsInGap(event.x, event.y)) {
                owner.fireEvent(21);
            }
        } else if (event.type == SWT.MouseDoubleClick) {
            if (event.button == 1 && owner.selectedTab.containsPoint(event.x, event.y)) {
                owner.fireEvent(14);
            }
        } else if (event.type == SWT.MouseWheel) {
            owner.setCapture(false);
            // A negative index means no selection, so the wheel does nothing.
            int index = owner.getSelectedIndex();
            if (index < 0) {
                return;
            }
            // A negative count moves to the next tab and any other count to the previous one,
            // stopping at the ends. With three tabs and index 2, a negative count gives 3, which
            // equals the size, and returns.
            if (event.count < 0) {
                index++;
                if (index == owner.tabs.size()) {
                    return;
                }
            } else {
                index--;
                if (index < 0) {
                    return;
                }
            }
            owner.setSelectedIndex(index);
        }
    }

    public void register() {
        owner.addListener(SWT.Paint, this);
        owner.addListener(SWT.MouseDown, this);
        owner.addListener(SWT.MouseUp, this);
        owner.addListener(SWT.MouseDoubleClick, this);
        owner.addListener(SWT.MouseWheel, this);
        owner.addListener(SWT.MouseEnter, this);
        owner.addListener(SWT.MouseMove, this);
        owner.addListener(SWT.MouseExit, this);
    }
}
