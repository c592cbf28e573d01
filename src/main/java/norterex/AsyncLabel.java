/*
 * Shows in an SWT label a text built from keyed values that any thread may put. Each put stores
 * the value in a pending map under this object's lock and then asks a throttled task to refresh.
 * The refresh moves itself onto the SWT thread, reads the map's current value under the same lock,
 * and uses the default text when that value is null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class AsyncLabel implements ValueHandle {
  public AsyncLabel(@NotNull String defaultText, Composite composite) {
    this.pendingValues = new PendingValueMap();
    this.defaultText = defaultText;
    // The default text is set before the preferred size is cached, so the cached size is taken
    // with that text in place.
    this.label = new Label(composite, 0);
    this.label.setText(defaultText);
    StatusBarService.applyFont(this.label);
    Layouts.cachePreferredSize(this.label);
    // Puts are coalesced through a throttled task given 100 as its interval in milliseconds.
    this.refresher = new AsyncLabelUpdater(this, 100, false, this.label);
  }
  private final PendingValueMap pendingValues;
  private final Label label;
  private final String defaultText;
  private final ThrottledTask refresher;

  @Override
  public Control getControl() {
    return this.label;
  }

  @Override
  public void put(Comparable key, String value) {
    synchronized (this) {
      this.pendingValues.put(key, value);
    }

    this.refresher.request();
  }

  final void refresh() {
    // Refresh may be reached off the SWT thread; it re-posts itself asynchronously and returns, so
    // the label is only touched on the SWT thread.
    if (!UiThread.isSwtThread()) {
      UiThread.asyncExec(() -> refresh());
      return;
    }

    // The text is read inside the lock, and the widget is set outside it, so no SWT call runs
    // while the lock is held.
    NonNullValueHolder holder = new NonNullValueHolder("");
    synchronized (this) {
      String text = this.pendingValues.getValue();
      if (text == null) {
        text = this.defaultText;
      }

      holder.setValue(text);
    }

    if (this.label.isDisposed()) {
      return;
    }

    this.label.setText((String) holder.getValue());
  }
}
