/*
 * Sizes and places a DockTabFolder's tab row and the selected tab's content control, writing
 * folder.tabHeight as a side effect that painting relies on. Text and accessory sizes come from
 * TabCell.measure and are refreshed only when flushCache is true. layout gives each tab its text
 * width, adding the accessory width to the selected tab only; if the row overflows, tabs are
 * collapsed in pairs from the farthest distance from the selected tab inward until the rest fits,
 * and the tabs are then placed left to right.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class TabFolderLayout extends Layout {
    final DockTabFolder folder;

    TabFolderLayout(DockTabFolder folder) {
        this.folder = folder;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        if (flushCache) {
            updateTabMetrics();
        }

        int contentWidth = 0;
        int contentHeight = 0;
        int tabWidth = 0;
        // Reset because the loop below only raises the value.
        folder.tabHeight = 0;

        for (TabCell tab : folder.tabs) {
            contentWidth = Math.max(contentWidth, tab.controlSize.x);
            contentHeight = Math.max(contentHeight, tab.controlSize.y);

            // The preferred row width uses the widest single tab plus its accessory, not the sum
            // of all tabs.
            tabWidth = Math.max(tabWidth, tab.textExtent.x + tab.accessorySize.x);
            folder.tabHeight = BitUtils.maxOf(folder.tabHeight, tab.textExtent.y, tab.accessorySize.y);
        }

        // Taken before minTabWidth is applied. Example: a 92-pixel widest tab, height 14 and
        // 100-pixel content give width max(92+28, 100+2) = 120.
        int tabBottomHeight = folder.tabHeight * 2;
        folder.tabHeight = Math.max(folder.tabHeight, folder.minTabWidth);

        Point result = new Point(
                Math.max(tabWidth + tabBottomHeight, contentWidth + 2),
                contentHeight + 2 + folder.tabHeight);
        return result;
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        if (folder.tabs.isEmpty()) {
            return;
        }

        // A non-empty tab list must always have a selection that is one of its tabs.
        Assertions.check(folder.selectedTab != null);
        int selectedIndex = folder.tabs.indexOf(folder.selectedTab);
        Assertions.check(selectedIndex >= 0);

        if (flushCache) {
            updateTabMetrics();
        }

        folder.tabHeight = 0;
        int[] xStartPositions = new int[folder.tabs.size()];
        int tabWidth = 0;
        int index = 0;

        for (TabCell tab : folder.tabs) {
            folder.tabHeight = BitUtils.maxOf(folder.tabHeight, tab.textExtent.y, tab.accessorySize.y);
            int segmentX = tab.textExtent.x;
            if (tab == folder.selectedTab) {
                segmentX += tab.accessorySize.x;
            }
            xStartPositions[index++] = segmentX;
            tabWidth += segmentX;
        }

        int tabBottomHeight = folder.tabHeight;
        folder.tabHeight = Math.max(folder.tabHeight, folder.minTabWidth);

        Point size = composite.getSize();
        // The content fills the area below the tab row inside a 1-pixel border on each side.
        folder.selectedTab.control.setBounds(
                1,
                folder.tabHeight + 1,
                size.x - 2,
                size.y - folder.tabHeight - 2);

        // A negative delta means the tabs overflow the available width.
        int widthDelta = size.x - tabWidth;

        // Each step handles the tabs at selectedIndex ± distance. If dropping their widths and
        // giving each tabBottomHeight fits, they are stored as -tabBottomHeight and the loop
        // stops; otherwise they are zeroed and the next inner distance is tried. Example: widths
        // 50, 60, 50, tab 1 selected, available width 120 and tabBottomHeight 14 give delta -40;
        // at distance 1, -40 + 100 - 28 = 32, so tabs 0 and 2 become -14 and delta becomes 32.
        for (
                int asymmetricOffsetDiff = Math.max(
                        selectedIndex,
                        folder.tabs.size() - 1 - selectedIndex);
                asymmetricOffsetDiff > 0 && widthDelta < 0;
                asymmetricOffsetDiff--) {
            if (selectedIndex - asymmetricOffsetDiff >= 0) {
                int leftTabWidth = xStartPositions[selectedIndex - asymmetricOffsetDiff];
                if (selectedIndex + asymmetricOffsetDiff < xStartPositions.length) {
                    int rightTabWidth = xStartPositions[selectedIndex + asymmetricOffsetDiff];
                    if (widthDelta + leftTabWidth + rightTabWidth - tabBottomHeight * 2 >= 0) {
                        xStartPositions[selectedIndex - asymmetricOffsetDiff] = -tabBottomHeight;
                        xStartPositions[selectedIndex + asymmetricOffsetDiff] = -tabBottomHeight;
                        widthDelta += leftTabWidth + rightTabWidth - tabBottomHeight * 2;
                        break;
                    } else {
                        xStartPositions[selectedIndex - asymmetricOffsetDiff] = 0;
                        xStartPositions[selectedIndex + asymmetricOffsetDiff] = 0;
                        widthDelta += leftTabWidth + rightTabWidth;
                    }
                } else {
                    // At this distance only the left side exists, so only the left tab is
                    // collapsed or zeroed.
                    if (widthDelta + leftTabWidth - tabBottomHeight >= 0) {
                        xStartPositions[selectedIndex - asymmetricOffsetDiff] = -tabBottomHeight;
                        widthDelta += leftTabWidth - tabBottomHeight;
                        break;
                    } else {
                        xStartPositions[selectedIndex - asymmetricOffsetDiff] = 0;
                        widthDelta += leftTabWidth;
                    }
                }
            } else {
                // Only the right side exists at this distance.
                int rightTabWidth = xStartPositions[selectedIndex + asymmetricOffsetDiff];
                if (widthDelta + rightTabWidth - tabBottomHeight >= 0) {
                    xStartPositions[selectedIndex + asymmetricOffsetDiff] = -tabBottomHeight;
                    widthDelta += rightTabWidth - tabBottomHeight;
                    break;
                } else {
                    xStartPositions[selectedIndex + asymmetricOffsetDiff] = 0;
                    widthDelta += rightTabWidth;
                }
            }
        }

        int offset = 0;
        index = 0;
        for (TabCell tab : folder.tabs) {
            int segmentX = xStartPositions[index++];
            if (tab == folder.selectedTab) {
                // The selected tab absorbs the remaining slack; in the example it gets 60 + 32 =
                // 92, so the offsets run 0, 14 and 106, ending at 120.
                segmentX += widthDelta;
            }
            tab.place(offset, segmentX);
            // Collapsed tabs are stored negated, so the offset advances by the absolute width.
            offset += Math.abs(segmentX);
        }
    }

    private void updateTabMetrics() {
        // The GC is created on the folder to measure with its font and is disposed in the finally
        // block; closeSymbolSize is set before the tabs are measured.
        GC gc = new GC(folder);

        try {
            folder.closeSymbolSize = gc.stringExtent(
                    DockTabFolder.getCloseSymbol());
            for (TabCell tab : folder.tabs) {
                tab.measure(gc);
            }
        } finally {
            gc.dispose();
        }
    }
}
