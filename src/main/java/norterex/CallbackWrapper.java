/*
 * Wraps an UpdateRequest so each run is counted in the owner's activeCount, then posts itself to
 * the SWT thread, where run() disposes the owner once no wrapped run is left.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CallbackWrapper implements Runnable, UpdateRequest {
    private final UpdateRequest task;
    private final AsyncRefreshController owner;
    private boolean running;

    public CallbackWrapper(@NotNull UpdateRequest task, @NotNull AsyncRefreshController owner) {
        this.task = task;
        this.owner = owner;
    }

    public EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) {
        ++this.owner.activeCount;
        EdtResult result = null;
        // Stays true if task.run throws, so dispose learns the request did not return normally.
        this.running = true;

        try {
            result = this.task.run(monitor, token);
            this.running = false;
        } catch(TaskCancelledException e) {
            // A cancelled request yields null; the finally block still decrements the count and
            // posts the check.
            return result;
        } finally {
            --this.owner.activeCount;
            UiThread.syncExecUnless(this, this.owner);
        }

        return result;
    }

    public void run() {
        UiThread.checkSwtThread();
        if(this.owner.activeCount == 0) {
            this.owner.dispose(this.running);
        }

    }

    public String toString() {
        return this.task.toString();
    }
}
