/*
 * Handle to one tab of a TabStripContainer, forwarding retitling and closing to its TabStripItem.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class TabStripPage implements TabPage {
  final TabStripItem tab;
  final Composite content;
  final TabStripContainer owner;

  TabStripPage(TabStripContainer owner, TabStripItem tab, Composite content) {
    this.owner = owner;
    this.tab = tab;
    this.content = content;
  }

  public void setTitle(@NotNull String title) {
    if(title==null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.tab.setTitle(title);
    }
  }

  public Composite getContent() {
    return this.content;
  }

  public void dispose() {
    // Closing removes the tab from the strip and may move the selection; this method does not
    // dispose the content composite.
    this.tab.close();
  }
}
