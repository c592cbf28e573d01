/*
 * Cancel token joining the token a job is run with and the one it was scheduled with: it reports
 * cancelled if either is, and setCancellable updates both.
 */
package norterex;

class CancellableProgress implements CancelToken {
    final CancelToken delegate;
    final RefreshJob owner;

    CancellableProgress(RefreshJob owner, CancelToken delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled() || owner.monitor.isCancelled();
    }

    @Override
    public void setCancellable(boolean cancelled) {
        delegate.setCancellable(cancelled);
        owner.monitor.setCancellable(cancelled);
    }
}
