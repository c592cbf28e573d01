/*
 * Handle to one TabItem page of a NativeTabContainer; setTitle relabels the item.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

class NativeTabPage implements TabPage {
  final TabItem item;
  final Composite content;
  final NativeTabContainer owner;

  NativeTabPage(NativeTabContainer owner, TabItem item, Composite content) {
    this.owner = owner;
    this.item = item;
    this.content = content;
  }

  public void setTitle(@NotNull String title) {
    if(title==null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.item.setText(title);
    }
  }

  public Composite getContent() {
    return this.content;
  }

  /**
   * Only the TabItem is disposed here; this method does not dispose the content composite.
   */
  public void dispose() {
    this.item.dispose();
  }
}
