/*
 * Implements TabContainer over a native SWT TabFolder with its tabs on top. Each page is a padded,
 * outlined composite held by a TabItem, and new items are appended after the existing ones. Pages
 * can be added as a bare composite, as a titled TabPage handle, or by attaching an existing
 * composite without a title. Selection queries and changes go straight to the folder, and folder
 * selection events are forwarded to change listeners with this container as source.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

final class NativeTabContainer extends TabContainer {
  private final TabFolder folder;

  public NativeTabContainer(Composite parent) {
    // Style 128 is SWT.TOP, which places the tab row above the pages.
    this.folder = new TabFolder(parent, 128);
  }

  @NotNull
  public Control getControl() {
    TabFolder tabFolder = this.folder;
    if (tabFolder == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return tabFolder;
    }
  }

  @NotNull
  public Composite addPage(String title) {
    Composite content = this.createContent();
    TabItem item = new TabItem(this.folder, 0);
    item.setText(title);
    item.setControl(content);
    if (content == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return content;
    }
  }

  /**
   * The attached page gets no text until setTitle is called on the returned handle.
   */
  public TabPage attachPage(Composite content) {
    TabItem item = new TabItem(this.folder, 0);
    item.setControl(content);
    return this.newPageHandle(content, item);
  }

  @NotNull
  public TabPage addTitledPage(@NotNull String title) {
    if (title == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Composite content = this.createContent();
      TabItem item = new TabItem(this.folder, 0);
      item.setText(title);
      item.setControl(content);
      TabPage result = this.newPageHandle(content, item);
      if (result == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return result;
      }
    }
  }

  @NotNull
  public Composite createContent() {
    Composite parent = WidgetFactory.createOutlinedComposite(this.folder);
    // The padding is 6 pixels scaled by the DPI factor; with a factor of 2 it becomes 12.
    parent.setLayout(new PaddingLayout(6 * DpiUtil.getDpiFactor(parent)));
    if (parent == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return parent;
    }
  }

  public int getSelectedIndex() {
    return this.folder.getSelectionIndex();
  }

  public void setSelectedIndex(int index) {
    this.folder.setSelection(index);
  }

  public void addChangeListener(DateChangeListener listener) {
    // SWT event 13 is Selection; the listener receives this container rather than the folder.
    this.folder.addListener(13, event ->
      listener.notifyChanged(this)
    );
  }

  @NotNull
  private TabPage newPageHandle(Composite content, TabItem item) {
    NativeTabPage result = new NativeTabPage(this, item, content);
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return result;
    }
  }
}
