/*
 * Runs each submitted task on a TaskContext and lets at most one task wait to start. submit first
 * calls start on every active running task, then records the new wrapper as current.
 * QueuedTask.run moves the wrapper from current into pending, or skips it if a later submit
 * replaced it. When pending holds more than maxPending tasks, the wrapper waits in overflow until
 * a running task ends and launches it. All shared fields are guarded by lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class DiffExecutorImpl implements DiffExecutor {
    final TaskContext executor;
    final Object lock;
    /**
     * QueuedTask wrappers whose execute is in progress; QueuedTask.run adds and removes them under
     * lock.
     */
    final Set pending;
    private final int maxPending;
    QueuedTask current;
    QueuedTask overflow;

    public DiffExecutorImpl(@NotNull TaskContext executor) {
        // The default limit is Integer.MAX_VALUE, so no task ever goes to overflow.
        this(executor, 2147483647);
    }

    public DiffExecutorImpl(@NotNull TaskContext executor, int maxPending) {
        this.lock = new Object();
        this.pending = new HashSet();
        this.executor = executor;
        this.maxPending = maxPending;
    }

    public void submit(@NotNull BackgroundTask task) {
        QueuedTask wrapper;
        synchronized(this.lock) {
            this.clearPending();
            wrapper = new QueuedTask(this, task, null);
            this.current = wrapper;
            // too many tasks still running: start this one once a running task ends
            if(this.pending.size() > this.maxPending) {
                this.overflow = wrapper;
                return;
            }
        }

        this.executor.execute(wrapper);
    }

    public void cancelAll() {
        synchronized(this.lock) {
            this.clearPending();
        }
    }

    private void clearPending() {
        ArrayList toCancel = new ArrayList(this.pending);
        Iterator iter = toCancel.iterator();

        while(iter.hasNext()) {
            QueuedTask entry = (QueuedTask) iter.next();
            // A CancelableTask that reports it is not cancelable is left running untouched.
            if(BackgroundTask.isActive(entry.task)) {
                entry.start();
            }
        }

        // A wrapper parked in overflow is also removed from current, so a newer submit replaces it
        // and it never starts.
        if(this.current == this.overflow) {
            this.current = null;
        }
        this.overflow = null;
    }

    /**
     * Blocks until no task runs and none waits to run; QueuedTask signals the lock whenever a task
     * leaves pending.
     */
    @SneakyThrows(InterruptedException.class)
    public void waitIdle() {
        synchronized(this.lock) {
            while(this.current != null || !this.pending.isEmpty()) {
                this.lock.wait();
            }
        }
    }
}
