/*
 * Sizes and arranges a BackgroundComposite. It measures each tab's label and content, lays the
 * headers out left to right, and gives only the selected tab's content the area below the header.
 * Both computeSize and layout set the strip's tabPadding, and layout also sets headerHeight, which
 * painting reads. Nothing is measured until SWT asks with flushCache set, so each tab's textExtent
 * and contentSize must come from an earlier measuring pass.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class TabStripLayout extends Layout {
  final BackgroundComposite strip;

  TabStripLayout(BackgroundComposite strip) {
    this.strip = strip;
  }

  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    if (flushCache) {
      this.measureTabs();
    }

    if (this.strip.tabs.isEmpty()) {
      return new Point(0, 0);
    } else {
      Point maxSize = new Point(0, 0);
      Point labelSum = new Point(0, 0);
      this.computeMaxSizes(maxSize, labelSum);
      // Padding is a quarter of the tallest label; a 16-pixel label gives a padding of 4.
      this.strip.tabPadding = labelSum.y / 4;
      // The width is the larger of the widest content plus its side margins and the summed label
      // widths.
      int width = Math.max(maxSize.x + this.strip.margins.x + this.strip.margins.savedX, labelSum.x);
      int height = maxSize.y + labelSum.y + 2 * this.strip.tabPadding + this.strip.margins.y + this.strip.margins.savedY;
      maxSize.x = width;
      maxSize.y = height;
      return maxSize;
    }
  }

  protected void layout(Composite composite, boolean flushCache) {
    // With no tabs or no selection nothing is moved, so an earlier content keeps its bounds.
    if (!this.strip.tabs.isEmpty() && this.strip.selectedTab != null) {
      if (flushCache) {
        this.measureTabs();
      }

      Point size = composite.getSize();
      Point maxSize = new Point(0, 0);
      Point labelSum = new Point(0, 0);
      this.computeMaxSizes(maxSize, labelSum);
      this.strip.tabPadding = labelSum.y / 4;
      // Using the 16-pixel label example, the header becomes 16 + 2 * 4 = 24 pixels high.
      this.strip.headerHeight = labelSum.y + 2 * this.strip.tabPadding;
      int x = 0;

      // Tabs are packed with no gaps: widths 53 and 70 give tabX values of 0 and 53.
      for (TabStripItem item : (List<TabStripItem>) this.strip.tabs) {
        TabStripItem tab = item;
        tab.placeAt(x);
        x += tab.tabWidth;
      }

      Control control = this.strip.selectedTab.content;
      // Only the selected content is given bounds; hidden contents keep whatever bounds they had.
      control.setBounds(this.strip.margins.x, this.strip.headerHeight + this.strip.margins.y,
        size.x - this.strip.margins.x - this.strip.margins.savedX, size.y - this.strip.headerHeight - this.strip.margins.y - this.strip.margins.savedY);
    }
  }

  private void measureTabs() {
    // A temporary GC on the strip measures the text with the strip's font and is disposed even if
    // measuring throws.
    GC gc = new GC(this.strip);

    try {
      for (TabStripItem item : (List<TabStripItem>) this.strip.tabs) {
        TabStripItem tab = item;
        tab.measure(gc);
      }
    } finally {
      gc.dispose();
    }
  }

  /**
   * Fills maxSize with the largest content width and height, and labelSum with the summed label
   * widths and the tallest label height; both Points must start at zero.
   */
  private void computeMaxSizes(Point maxSize, Point labelSum) {
    for (TabStripItem item : (List<TabStripItem>) this.strip.tabs) {
      TabStripItem tab = item;
      maxSize.x = Math.max(maxSize.x, tab.contentSize.x);
      maxSize.y = Math.max(maxSize.y, tab.contentSize.y);
      labelSum.x += tab.textExtent.x;
      labelSum.y = Math.max(labelSum.y, tab.textExtent.y);
    }
  }
}
