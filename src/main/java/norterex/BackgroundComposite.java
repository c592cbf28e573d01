/*
 * Draws and manages a custom tab strip: a header row of tabs above the content of the selected
 * tab, with one content composite visible at a time. Tabs stay in insertion order in the tabs
 * list. TabStripLayout measures and places them, TabStripListener forwards paint, mouse and wheel
 * events here, and each TabStripItem draws its own header. selectedTab and hoveredTab decide how
 * tabs are painted, and every change of selection is reported through changeNotifier. headerHeight
 * and tabPadding are written by the layout and read while painting, so painting relies on the
 * values from the latest layout pass.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackgroundComposite extends Composite {
  /**
   * Notified with this strip as source on every selection change, including the change made when
   * the selected tab closes.
   */
  final ChangeListenerList changeNotifier = new ChangeListenerList();
  /**
   * Raw list of TabStripItem in display order, left to right; TabStripItem.close removes entries
   * from it directly.
   */
  final List tabs = new ArrayList();
  /**
   * Inset of the content area: x and y are the left and top offsets, and savedX and savedY are
   * also subtracted from the width and height by the layout.
   */
  final Position margins = new Position();
  /**
   * Both colors are created lazily by their getters and then reused.
   */
  private Color textColor;
  private Color borderColor;
  @Nullable
  TabStripItem selectedTab;
  @Nullable
  private TabStripItem hoveredTab;
  /**
   * Set by TabStripLayout.layout as label height plus twice tabPadding; 0 until the first layout
   * with a selected tab.
   */
  int headerHeight;
  int tabPadding;

  public BackgroundComposite(@NotNull Composite parent) {
    super(parent, 536870912);
    if(parent==null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.margins.set(1, 1);
      this.setLayout(new TabStripLayout(this));
      TabStripListener listener = new TabStripListener(this);
      // One listener serves the paint, mouse down, mouse move, mouse exit and vertical wheel event
      // types (SWT 9, 3, 5, 7 and 37).
      this.addListener(9, listener);
      this.addListener(3, listener);
      this.addListener(5, listener);
      this.addListener(7, listener);
      this.addListener(37, listener);
    }
  }

  @NotNull
  public TabStripItem addTab(String title, Composite content) {
    TabStripItem item = new TabStripItem(this, title, content);
    this.tabs.add(item);
    // SWT event 12 is Dispose: disposing the content composite closes its tab, so the header
    // disappears along with the page.
    content.addListener(12, event ->
      item.close()
    );
    // The first tab added becomes selected and stays visible; every later tab starts hidden until
    // it is selected.
    if (this.selectedTab == null) {
      this.selectedTab = item;
      this.changeNotifier.notifyListeners(this);
    } else {
      content.setVisible(false);
    }

    if(item==null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return item;
    }
  }

  public void selectTab(TabStripItem item) {
    // Reselecting the current tab does nothing and sends no notification.
    if (item == this.selectedTab) {
      return;
    }

    // The old content is hidden before the new one is shown, so at most one content composite is
    // visible.
    if (this.selectedTab != null) {
      this.selectedTab.getContent().setVisible(false);
    }

    this.selectedTab = item;
    // item must not be null, because it is dereferenced here.
    this.selectedTab.getContent().setVisible(true);
    // Only the selected content gets bounds from the layout, so the newly shown composite needs a
    // layout pass to be sized.
    this.layout(true);
    this.redraw();
    this.changeNotifier.notifyListeners(this);
  }

  public Color getBorderColor() {
    if (this.borderColor == null) {
      Display display = this.getDisplay();
      // Blends 15% of a system color into the strip background, creates the Color once through the
      // event queue, and caches it.
      this.borderColor = UiThread.getEventQueue().getColor(RgbColor.blend(this.getBackground(), display.getSystemColor(26), 0.15D));
    }

    return this.borderColor;
  }

  public Color getTextColor() {
    if (this.textColor == null) {
      this.textColor = this.getDisplay().getSystemColor(18);
    }

    return this.textColor;
  }

  public int getSelectedIndex() {
    // Returns -1 when no tab is selected.
    return this.tabs.indexOf(this.selectedTab);
  }

  public void selectIndex(int index) {
    // An index outside 0..size-1 makes List.get throw before any selection change.
    TabStripItem tab = (TabStripItem) this.tabs.get(index);
    this.selectTab(tab);
  }

  public void addChangeListener(DateChangeListener listener) {
    this.changeNotifier.add(listener);
  }

  /**
   * Paints the header band in the parent's background, so the area right of the last tab blends
   * with the parent. The body is painted in the GC's starting background, which the selected tab
   * reuses, so that tab appears joined to its content.
   */
  void paint(Event event) {
    GC gc = event.gc;
    Color backgroundColor = gc.getBackground();
    Color borderColor = this.getParent().getBackground();
    // The GC's starting foreground is handed to each tab as its label color.
    Color previousColor = gc.getForeground();
    Point size = this.getSize();
    gc.setBackground(borderColor);
    gc.fillRectangle(0, 0, size.x, this.headerHeight);
    gc.setBackground(backgroundColor);
    gc.fillRectangle(0, this.headerHeight, size.x, size.y - this.headerHeight);
    // Both stay 0 when there are no tabs; otherwise they hold the right edge of the last tab and
    // that tab's top line (0 if it is selected, 1 if not).
    int rightEdge = 0;
    int y = 0;

    for (TabStripItem tab : (List<TabStripItem>) this.tabs) {
      TabStripItem header = tab;
      y = header.draw(header == this.selectedTab, header == this.hoveredTab, previousColor, gc);
      rightEdge = header.tabX + header.tabWidth;
    }

    // These lines close the right side of the last tab, run the header's bottom line from there to
    // the right edge, and draw the left, right and bottom borders of the content box. For example,
    // with a last tab at x 0 and width 50 in a 200-pixel strip, the header's bottom line runs from
    // x 50 to x 200.
    gc.setForeground(this.getTextColor());
    this.drawVerticalLine(rightEdge, y, this.headerHeight - 1, gc);
    this.drawHorizontalLine(rightEdge, size.x, this.headerHeight, gc);
    this.drawVerticalLine(0, this.headerHeight, size.y - 2, gc);
    this.drawVerticalLine(size.x - 1, this.headerHeight, size.y - 2, gc);
    this.drawHorizontalLine(0, size.x - 1, size.y - 1, gc);
  }

  final void drawHorizontalLine(int x1, int x2, int y, GC gc) {
    gc.drawLine(x1, y, x2, y);
  }

  final void drawVerticalLine(int x, int y1, int y2, GC gc) {
    gc.drawLine(x, y1, x, y2);
  }

  /**
   * Repaints only when the hovered tab actually changes; null clears the hover highlight.
   */
  final void setHoveredTab(@Nullable TabStripItem item) {
    if (item == this.hoveredTab) {
      return;
    }

    this.hoveredTab = item;
    this.redraw();
  }
}
