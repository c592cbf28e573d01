/*
 * A double-buffered SWT composite that holds a row of tabs, each a TabCell wrapping a content
 * control, and shows only the selected tab's control. Sizing and placement are delegated to
 * TabFolderLayout, which reads and writes the package-visible fields such as tabs, selectedTab,
 * tabHeight and closeSymbolSize; input is handled by a TabBarListener registered in the
 * constructor. A selection change hides the old control, shows the new one, limits keyboard
 * traversal to the new tab's controls and fires SWT.Selection with the selected tab as event data.
 * paint draws every tab and then an optional border whose shape depends on the static draw style
 * option.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockTabFolder extends Composite {
    /**
     * Read once when the class is initialised, so every folder shares one value and later changes
     * of the option are not seen.
     */
    static final int DRAW_STYLE = new DrawStyleOption().getValue();
    /**
     * The appended space makes the extent measured in TabFolderLayout.updateTabMetrics include a
     * gap after the symbol.
     */
    private static final String CLOSE_SYMBOL = new CloseSymbolOption().getValue() + " ";

    /**
     * List order is display order; indexes from this list drive selection by index, painting and
     * layout.
     */
    final List<TabCell> tabs = new ArrayList<>();
    /**
     * Null until the first tab is added; TabFolderLayout.layout asserts it is set whenever tabs is
     * non-empty.
     */
    TabCell selectedTab;
    Color highlightColor;
    Color borderColor;
    /**
     * Used by TabFolderLayout as a lower bound for tabHeight, not for any tab's width.
     */
    int minTabWidth;
    Point closeSymbolSize;
    /**
     * Recomputed by every computeSize and layout pass; paint uses it as the top edge of the
     * border.
     */
    int tabHeight;
    boolean compact;

    public DockTabFolder(Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        setLayout(new TabFolderLayout(this));

        new TabBarListener(this).register();
    }

    public TabCell addTab(
            @NotNull String title,
            @NotNull Control control,
            @Nullable Control controlDropdown,
            boolean rightAligned,
            boolean canScroll) {
        // The content control must already have been created as a child of this folder.
        Assertions.check(control.getParent() == this);
        Assertions.check(controlDropdown == null || control.getParent() == this);

        TabCell tab = new TabCell(this, title, control, controlDropdown, rightAligned, canScroll);
        tabs.add(tab);

        // The first tab added becomes selected automatically and fires Selection; every later tab
        // starts hidden until selected.
        if (selectedTab == null) {
            selectedTab = tab;
            tab.setControlVisible(true);
            setTabList(tab.getControls());
            fireEvent(SWT.Selection);
        } else {
            tab.setControlVisible(false);
        }

        return tab;
    }

    @Nullable
    public TabCell getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(@NotNull TabCell tabCell) {
        Assertions.check(tabs.contains(tabCell));

        // Returning early avoids a needless relayout and a duplicate Selection event.
        if (selectedTab == tabCell) {
            // Nothing changed
            return;
        }

        if (selectedTab != null) {
            selectedTab.setControlVisible(false);
        }

        selectedTab = tabCell;
        selectedTab.setControlVisible(true);

        // Keyboard traversal is restricted to the newly selected tab's controls.
        setTabList(tabCell.getControls());
        // A full relayout is needed because the layout gives the accessory width only to the
        // selected tab, so tab positions shift.
        relayout();

        fireEvent(SWT.Selection);
    }

    public int getSelectedIndex() {
        // Yields -1 while no tab is selected.
        return tabs.indexOf(selectedTab);
    }

    public void setSelectedIndex(int index) {
        Assertions.check(index >= 0);
        Assertions.check(index < tabs.size());
        setSelectedTab(tabs.get(index));
    }

    /**
     * @param y0 in the coordinate space of this composite
     */
    @Nullable
    public TabCell tabAt(int x0, int y0) {
        // The first tab whose area contains the point decides the result; a point in that tab's
        // gap returns null without checking later tabs.
        for (TabCell tab : tabs) {
            if (tab.containsPoint(x0, y0)) {
                return tab.containsInGap(x0, y0)
                        ? null
                        : tab;
            }
        }
        return null;
    }

    public TabCell getTab(int index) {
        return tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Only stores the flag; no layout or redraw is triggered here.
     */
    public void setCompact(boolean value) {
        compact = value;
    }

    public void setHighlightColor(@Nullable Color value) {
        // Identity comparison, so a distinct but equal Color still triggers a redraw.
        if (value == highlightColor) {
            return;
        }
        highlightColor = value;
        redraw();
    }

    public void setBorderColor(@Nullable Color value) {
        if (value == borderColor) {
            return;
        }
        borderColor = value;
        redraw();
    }

    public void setMinTabWidth(int value) {
        if (value == minTabWidth) {
            return;
        }
        minTabWidth = value;
        // layout rather than redraw, because this value feeds tabHeight and so moves the content
        // control.
        layout();
    }

    /**
     * Redraw is suspended so layout and repaint appear as one update; the finally block re-enables
     * drawing even if layout throws.
     */
    final void relayout() {
        setRedraw(false);
        try {
            layout();
            redraw();
        } finally {
            setRedraw(true);
        }
    }

    void paint(GC gc) {
        Point size = getSize();
        gc.fillRectangle(0, 0, size.x, size.y);

        // The font's line height is passed to every tab as the common text height.
        int maxHeight = gc.getFontMetrics().getHeight();

        int selectedIndex = getSelectedIndex();
        int index = 0;
        for (TabCell tab : tabs) {
            tab.draw(gc, size.x, index, selectedIndex, maxHeight);
            index++;
        }

        // Style 0 draws left, bottom and right lines below the tab row, leaving the top open;
        // style 1 draws a full rectangle from tabHeight down; any other value draws no border
        // here.
        if (borderColor != null) {
            gc.setForeground(borderColor);
            if (DRAW_STYLE == 0) {
                drawVerticalLine(0, tabHeight, size.y - 1, gc);
                drawHorizontalLine(0, size.x - 1, size.y - 1, gc);
                drawVerticalLine(size.x - 1, tabHeight, size.y - 1, gc);
            } else if (DRAW_STYLE == 1) {
                gc.drawRectangle(0, tabHeight, size.x - 1, size.y - tabHeight - 1);
            }
        }
    }

    /**
     * Listeners read the current selection from event.data.
     */
    final void fireEvent(int eventType) {
        Event payload = new Event();
        payload.data = selectedTab;
        notifyListeners(eventType, payload);
    }

    static void drawHorizontalLine(int x0, int x1, int y, GC gc) {
        gc.drawLine(x0, y, x1, y);
    }

    static void drawVerticalLine(int x, int y0, int y1, GC gc) {
        gc.drawLine(x, y0, x, y1);
    }

    static String getCloseSymbol() {
        return CLOSE_SYMBOL;
    }
}
