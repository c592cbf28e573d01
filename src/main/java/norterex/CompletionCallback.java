/*
 * Relays completion results from a background task to the task's callback on the UI thread, and
 * drops them once the owner has begun a newer request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CompletionCallback implements FlushingConsumer {

    final Runnable cancelTask;
    final CompletionTask task;

    CompletionCallback(CompletionTask task, Runnable cancelTask) {
        this.task = task;
        this.cancelTask = cancelTask;
    }

    @Override
    public void consume(@NotNull Object result) {
        this.deliver((CompletionSnapshot) result);
    }

    public void deliver(@NotNull CompletionSnapshot result) {
        final Runnable cancel = cancelTask;
        final FlushingConsumer callback = task.callback;
        UiThread.syncExecUnlessDisposed(() -> {
            // pendingTask is replaced by each new request, so a result from an older task fails
            // this identity check and is dropped.
            if (task.owner.pendingTask != cancel) {
                return;
            }
            callback.consume(result);
        }, task.control);
    }

    @Override
    public void flush() {
        final Runnable cancel = cancelTask;
        final FlushingConsumer callback = task.callback;
        UiThread.syncExecUnlessDisposed(() -> {
            // Applies the same staleness check as deliver.
            if (task.owner.pendingTask != cancel) {
                return;
            }
            callback.flush();
        }, task.control);
    }
}
