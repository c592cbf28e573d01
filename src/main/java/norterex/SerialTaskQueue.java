/*
 * Runs submitted tasks one at a time on a TaskContext. While a task runs, submit cancels it if it
 * is active, drops every active task still queued, and appends the new one. SerialTaskRunner
 * starts the oldest queued task when the current one ends. current and pending are guarded by this
 * object's lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SerialTaskQueue implements DiffExecutor {
    static final Logger2 logger = LoggerFactory.getLogger("q.runnableExecutor.waiting");
    final TaskContext executor;
    final List pending = new ArrayList();
    SerialTaskRunner current;

    public SerialTaskQueue(@NotNull TaskContext executor) {
        this.executor = executor;
    }

    public void submit(@NotNull BackgroundTask task) {
        synchronized(this) {
            if(this.current != null) {
                if(BackgroundTask.isActive(this.current.task)) {
                    this.current.cancel();
                }

                this.removeCancelled();
                this.pending.add(task);
            } else {
                // With nothing running, the task starts at once and never enters pending.
                this.current = new SerialTaskRunner(this, task, null);
                this.executor.execute(this.current);
            }
        }
    }

    public void cancelAll() {
        synchronized(this) {
            if(this.current != null) {
                if(BackgroundTask.isActive(this.current.task)) {
                    this.current.cancel();
                }
            }

            this.removeCancelled();
        }
    }

    /**
     * Removes the tasks that isActive accepts and keeps only CancelableTasks that report they are
     * not cancelable. Example: pending [A, N], where N is not cancelable, becomes [N] before
     * submit appends the new task.
     */
    private void removeCancelled() {
        Iterator iter = this.pending.iterator();

        while(iter.hasNext()) {
            BackgroundTask task = (BackgroundTask) iter.next();
            if(BackgroundTask.isActive(task)) {
                iter.remove();
            }
        }

    }
}
