/*
 * Coalesces update requests into one delayed call of doUpdate, with the timer started on the UI
 * thread. At most one DelayedUpdateTask is current at a time, and a plain request made while one
 * is armed is absorbed. When pendingDefault is true, each run re-arms itself, so updates repeat
 * every delay until cancel or disposal; when false, a burst of requests gives a single run.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

public abstract class DelayedUpdate {
  private int delay;
  private final boolean pendingDefault;
  private final Widget widget;
  Runnable scheduledTask;
  boolean pending;

  protected abstract void doUpdate();

  protected DelayedUpdate(int delay, boolean pendingDefault, @NotNull Widget parent) {
    if(parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      this.delay = delay;
      this.pendingDefault = pendingDefault;
      this.widget = parent;
    }
  }

  public final void requestUpdate() {
    this.schedule(false);
  }

  public final void requestUpdateNow() {
    this.schedule(true);
  }

  public final void cancel() {
    synchronized (this) {
      // Clearing scheduledTask makes any armed task find it is no longer current and return
      // without updating.
      this.scheduledTask = null;
      this.pending = false;
    }
  }

  final boolean isWidgetDisposed() {
    return this.widget.isDisposed();
  }

  final synchronized void schedule(boolean force) {
    this.pending = this.pendingDefault;
    // A forced request skips this check and replaces the armed task; the replaced one then sees it
    // is stale and does nothing.
    if (!force && this.scheduledTask != null) {
      return;
    }
    DelayedUpdateTask task = new DelayedUpdateTask(this);
    this.scheduledTask = task;
    // start the timer on the UI thread, skipped once the widget is disposed
    UiThread.asyncExecUnless(() -> {
      UiThread.timerExec(this.delay, task);
    }, (Disposable) () -> {
      return this.isWidgetDisposed();
    });
  }
}
