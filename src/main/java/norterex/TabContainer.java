/*
 * Common API for a tabbed page container with two implementations: a custom drawn strip and a
 * native SWT TabFolder. create picks one per process from the "tab.useOwn" system property, which
 * defaults to true everywhere except on Mac. Callers add pages, read or set the selected index,
 * and listen for selection changes without knowing which kind they hold.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public abstract class TabContainer {
  /**
   * Read once when the class loads, so changing the property later has no effect on containers
   * created afterwards.
   */
  private static final boolean useOwnTabs = SystemProps.getBooleanProperty("tab.useOwn", !Platform2.isMac());

  @NotNull
  public abstract Control getControl();

  @NotNull
  public abstract Composite createContent();

  @NotNull
  public abstract Composite addPage(String title);

  public abstract TabPage attachPage(Composite composite);

  @NotNull
  public abstract TabPage addTitledPage(@NotNull String title);

  public abstract int getSelectedIndex();

  public abstract void setSelectedIndex(int index);

  public abstract void addChangeListener(DateChangeListener listener);

  @NotNull
  public static TabContainer create(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      TabContainer container = useOwnTabs ? new TabStripContainer(parent) : new NativeTabContainer(parent);
      if (container == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return container;
      }
    }
  }

  /**
   * Delegates to the control returned by the subclass.
   */
  public final boolean isDisposed() {
    return this.getControl().isDisposed();
  }
}
