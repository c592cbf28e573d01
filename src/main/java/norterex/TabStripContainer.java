/*
 * Implements TabContainer on top of a BackgroundComposite tab strip. Every page content is an
 * outlined composite with DPI-scaled padding, and it is added to the strip as a TabStripItem.
 * Index and selection calls go to the strip, and strip change notifications are re-sent with this
 * container as the source.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class TabStripContainer extends TabContainer {
  private final BackgroundComposite strip;

  TabStripContainer(@NotNull Composite parent) {
    if(parent==null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.strip = new BackgroundComposite(parent);
    }
  }

  @NotNull
  public Control getControl() {
    BackgroundComposite container = this.strip;
    if(container==null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return container;
    }
  }

  @NotNull
  public Composite addPage(String title) {
    Composite content = this.createContent();
    // The TabStripItem returned by the strip is not kept, so this path gives the caller no handle
    // for retitling or closing.
    this.strip.addTab(title, content);
    if(content==null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return content;
    }
  }

  public TabPage attachPage(Composite content) {
    // Attached pages start with an empty title; the returned handle's setTitle sets it later.
    return this.newPageHandle("", content);
  }

  @NotNull
  public TabPage addTitledPage(@NotNull String title) {
    if(title==null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      TabPage result = this.newPageHandle(title, this.createContent());
      if(result==null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return result;
      }
    }
  }

  @NotNull
  public Composite createContent() {
    Composite parent = WidgetFactory.createOutlinedComposite(this.strip);
    // The padding is 6 pixels times the DPI factor, the same as in the native container.
    parent.setLayout(new PaddingLayout(6 * DpiUtil.getDpiFactor(parent)));
    if(parent==null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return parent;
    }
  }

  public int getSelectedIndex() {
    return this.strip.getSelectedIndex();
  }

  public void setSelectedIndex(int index) {
    this.strip.selectIndex(index);
  }

  public void addChangeListener(DateChangeListener listener) {
    // The strip reports itself as the source; this adapter passes the container instead.
    this.strip.addChangeListener(source ->
      listener.notifyChanged(this)
    );
  }

  @NotNull
  private TabPage newPageHandle(String title, Composite content) {
    TabStripItem tab = this.strip.addTab(title, content);
    TabStripPage result = new TabStripPage(this, tab, content);
    if(result==null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return result;
    }
  }
}
