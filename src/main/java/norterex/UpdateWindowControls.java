/*
 * Adapter that exposes the window's shared progress state to running tasks: the cancel query and
 * the cancellable flag pass straight through, while finish is run on the UI thread through
 * syncExec.
 */
package norterex;

class UpdateWindowControls implements ProgressListener {

    final UpdateWindow owner;

    UpdateWindowControls(UpdateWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {
        UiThread.syncExec(() -> owner.progressState.finish());
    }

    @Override
    public boolean isCancelled() {
        return owner.progressState.isCancelled();
    }

    @Override
    public void setCancellable(boolean cancelled) {
        owner.progressState.setCancellable(cancelled);
    }
}
