package norterex;

/**
 * Cancel token that can also be cancelled on its own, without cancelling its delegate.
 */
class CancellableMonitor implements CancelToken {

  private final CancelToken delegate;
  private boolean cancelled;

  public CancellableMonitor(CancelToken target) {
    this.delegate = target;
  }

  @Override
  public boolean isCancelled() {
    // The local flag is checked first; otherwise the result comes from the delegate.
    synchronized (this) {
      if (this.cancelled) {
        return true;
      }
    }

    return this.delegate.isCancelled();
  }

  @Override
  public void setCancellable(boolean c) {
    // Setting the flag goes to the delegate, while cancel() changes only this token.
    this.delegate.setCancellable(c);
  }

  public void cancel() {
    synchronized (this) {
      this.cancelled = true;
    }
  }
}
