/*
 * Adapts the owning scheduler's CancelToken to a ProgressListener: cancellation queries and
 * settings go to that shared token, and finishing does nothing.
 */
package norterex;

class CancellationAdapter implements ProgressListener {

    final BackgroundTaskScheduler owner;

    CancellationAdapter(final BackgroundTaskScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {

    }

    @Override
    public boolean isCancelled() {
        return owner.cancellation.isCancelled();
    }

    @Override
    public void setCancellable(final boolean cancel_) {
        owner.cancellation.setCancellable(cancel_);
    }
}
