/*
 * Progress listener that ignores finish and cancellability calls and never reports cancellation;
 * it is shared as ProgressListener.NO_OP2.
 */
package norterex;

final class NoOpProgressListener implements ProgressListener {
    @Override
    public void onFinished() {
    }

    @Override
    public boolean isCancelled() {

        return false;
    }

    @Override
    public void setCancellable(final boolean cancel) {
    }
}
