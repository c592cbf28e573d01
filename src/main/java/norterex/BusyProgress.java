/*
 * Wraps a progress monitor and owns a separate cancel token. Progress values go to the wrapped
 * monitor through the UI thread helper, while text goes to it directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Progress monitor that forwards progress via the UI thread and keeps its own cancel state.
 */
public abstract class BusyProgress implements Disposable, ProgressListener, ProgressMonitor {

  private final ManagedCancelToken busy;
  private final ProgressMonitor progress;

  protected BusyProgress(@NotNull ProgressMonitor progress) {
    this.busy = new ManagedCancelToken(true);
    this.progress = progress;
  }

  @Override
  public void setProgress(final long value, final long max) {
    // The update runs through UiThread.syncExecUnless, with this monitor passed along.
    UiThread.syncExecUnless(() -> {
          BusyProgress.this.progress.setProgress(value, max);
        }, this);
  }

  @Override
  public void setText(String text) {
    this.progress.setText(text);
  }
  
  @Override
  public void onFinished() {
    // Finishing clears the cancellable flag, resets the token and clears the text by passing null,
    // in that order.
    this.setCancellable(false);
    this.busy.reset();
    this.setText(null);
  }

  @Override
  public boolean isCancelled() {
    return this.busy.isCancelled();
  }

  @Override
  public void setCancellable(boolean c) {
    this.busy.setCancellable(c);
  }
}
