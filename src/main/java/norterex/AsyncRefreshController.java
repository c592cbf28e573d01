/*
 * Drives a view refresh: runs an UpdateRequest on the TaskContext while a RefreshableContext from
 * the subclass tracks progress, and puts the subclass into its refresh state either at once or
 * after a delay. refresh must run on the SWT thread. CallbackWrapper counts running requests in
 * activeCount and, once that count is zero, calls dispose on the SWT thread, which stops the
 * refresh state and finishes the view. The timer field links refresh, cancelTimer and
 * DelayedRefreshTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AsyncRefreshController implements Disposable {
    private final TaskContext context;
    private final EdtHolder holder;
    private DelayedRefreshTask timer;
    /**
     * Number of wrapped requests inside their run; CallbackWrapper changes it and reads it on the
     * SWT thread to decide when dispose may run.
     */
    int activeCount;

    protected AsyncRefreshController(@NotNull TaskContext context, @NotNull EdtHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    @NotNull
    protected abstract RefreshableContext createView();

    protected abstract void startRefresh();

    protected abstract void stopRefresh();

    protected void setBusy(boolean busy) {
    }

    protected final void refresh(@NotNull UpdateRequest request, boolean immediate) {
        UiThread.checkSwtThread();
        RefreshableContext view = this.createView();
        view.prepare();
        this.setBusy(false);
        // If a timer from an earlier refresh is still set, the refresh state starts at once
        // instead of scheduling a second timer.
        if(immediate || this.timer != null) {
            this.startRefresh();
        } else {
            // show the refresh state only if the update takes longer than a second
            this.timer = new DelayedRefreshTask(this, 1000);
            this.timer.schedule();
        }

        ViewCallbackAdapter callback = new ViewCallbackAdapter(view);
        // The request runs wrapped in CallbackWrapper, so activeCount and the final dispose follow
        // it.
        TaskRunnable runnable = new TaskRunnable(new CallbackWrapper(request, this), view, callback, this.holder);
        this.context.execute(runnable);
    }

    protected final void cancelTimer() {
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    protected void dispose(boolean wasCancelled) {
        // Skipped once isDisposed reports true, so stopRefresh and finish are not called on a gone
        // view.
        if(!this.isDisposed()) {
            this.stopRefresh();
            RefreshableContext view = this.createView();
            view.finish();
            this.setBusy(true);
        }
    }
}
