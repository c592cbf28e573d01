/*
 * One tab of a BackgroundComposite: its title, content composite and header geometry.
 * TabStripLayout calls measure and then placeAt on each tab, after which the strip's paint calls
 * draw and the listener uses containsPoint for hit tests. close removes the tab from the strip's
 * list, moves the selection when needed, and marks the tab closed by clearing content.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class TabStripItem {
  /**
   * Becomes null once the tab is closed; close uses that to ignore repeated calls.
   */
  Composite content;
  private String title;
  /**
   * textExtent and contentSize come from measure; tabX and tabWidth come from placeAt.
   */
  Point textExtent;
  Point contentSize;
  int tabX;
  int tabWidth;
  final BackgroundComposite strip;

  TabStripItem(BackgroundComposite strip, String title, @NotNull Composite content) {
    if(content==null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      this.strip = strip;
      this.title = title;
      this.content = content;
    }
  }

  public Composite getContent() {
    return this.content;
  }

  public void setTitle(String title) {
    this.title = title;
    // Passes true twice, so the strip and its children re-measure and the tab width follows the
    // new title.
    this.strip.layout(true, true);
  }

  public void close() {
    if (this.content == null) {
      return;
    }

    int index = this.strip.tabs.indexOf(this);
    Assertions.check(index >= 0);
    this.strip.tabs.remove(index);
    if (this.strip.selectedTab == this) {
      // The tab that took the removed index becomes selected, or the new last tab if the removed
      // tab was last. For example, closing the selected tab at index 2 of 3 leaves 2 tabs and
      // selects index 1; closing the only tab leaves no selection.
      this.strip.selectedTab = this.strip.tabs.size() > 0 ? (TabStripItem) this.strip.tabs.get(Math.min(index, this.strip.tabs.size() - 1)) : null;
      this.strip.changeNotifier.notifyListeners(this.strip);
    }

    this.strip.layout(true, true);
    // Clearing content last also makes any later close call, including the one from the Dispose
    // listener, return at once.
    this.content = null;
  }

  void measure(GC gc) {
    this.textExtent = gc.stringExtent(this.getLabelText());
    this.contentSize = Layouts.getSizeDefault(this.content);
    // Labels are at least three text heights wide; with a text height of 15, a 30-pixel label is
    // widened to 45.
    this.textExtent.x = Math.max(this.textExtent.x, this.textExtent.y * 3);
  }

  private String getLabelText() {
    // The spaces on each side add room around the title, both in the measured width and in the
    // drawn text.
    return " " + this.title + " ";
  }

  void placeAt(int x) {
    this.tabX = x;
    // With a text width of 45 and a tabPadding of 4, the tab is 53 pixels wide.
    this.tabWidth = this.textExtent.x + 2 * this.strip.tabPadding;
  }

  final int draw(boolean selected, boolean hovered, Color foregroundColor, GC gc) {
    // Unselected tabs start one pixel lower, so the selected tab stands one pixel above them.
    int y = selected ? 0 : 1;
    if (selected) {
      // Fills with the GC's current background, the content color set by paint, so the selected
      // tab joins its content.
      gc.fillRectangle(this.tabX + 1, 1, this.tabWidth - 1, this.strip.headerHeight);
    } else if (hovered) {
      Color backgroundColor = gc.getBackground();

      gc.setBackground(this.strip.getBorderColor());

      try {
        gc.fillRectangle(this.tabX + 1, y + 1, this.tabWidth - 1, this.strip.headerHeight - y - 1);
      } finally {
        // Restores the background so tabs drawn after this one and the strip's later drawing use
        // the content color.
        gc.setBackground(backgroundColor);
      }
    }

    gc.setForeground(this.strip.getTextColor());
    this.strip.drawVerticalLine(this.tabX, y + 1, this.strip.headerHeight, gc);
    this.strip.drawHorizontalLine(this.tabX, this.tabX + this.tabWidth + (selected ? 0 : -1), y, gc);
    if (!selected) {
      // Unselected tabs get a bottom line at the header edge; the selected tab leaves it open so
      // it merges with the content.
      this.strip.drawHorizontalLine(this.tabX, this.tabX + this.tabWidth - 1, this.strip.headerHeight, gc);
    }

    gc.setForeground(foregroundColor);
    // The label is inset by tabPadding and drawn one pixel lower on unselected tabs, matching
    // their lower top line; the trailing true keeps the background behind the text.
    gc.drawText(this.getLabelText(), this.tabX + this.strip.tabPadding, this.strip.tabPadding + (selected ? 0 : 1), true);
    return y;
  }

  final boolean containsPoint(int x, int y) {
    // Checks that x lies within the tab's columns, tabX to tabX + tabWidth - 1, and that y lies
    // within the header band.
    return MathUtil.inRange((long) this.tabX, (long) x, (long) (this.tabX + this.tabWidth - 1)) && MathUtil.inRange(0L, (long) y, (long) this.strip.headerHeight);
  }
}
