/*
 * Wrapper that DiffExecutorImpl passes to its TaskContext. run executes the task only if this
 * wrapper is still the queue's current one, and keeps it in pending while execute runs. On every
 * exit, whether normal, cancelled or thrown, it removes itself, wakes waitIdle callers and
 * launches any task parked in overflow. start completes the ToggleLatch that execute gets as its
 * CancelToken.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class QueuedTask implements NamedRunnable {
    final BackgroundTask task;
    final DiffExecutorImpl queue;
    private final ToggleLatch context;

    private QueuedTask(DiffExecutorImpl queue, @NotNull BackgroundTask task) {
        this.queue = queue;
        this.context = ToggleLatch.create(true);
        this.task = task;
    }

    public String getName() {
        return this.task.getName();
    }

    public void run() {
        synchronized(this.queue.lock) {
            // A later submit has replaced current, so this wrapper ends without running its task.
            if(this.queue.current != this) {
                return;
            }

            // Clearing current before execute lets waitIdle follow the task through pending
            // instead.
            this.queue.current = null;
            this.queue.pending.add(this);
        }

        try {
            this.task.execute(this.context);
        } catch(TaskCancelledException e) {
            synchronized(this.queue.lock) {
                this.queue.pending.remove(this);
                this.queue.lock.notifyAll();
                QueuedTask next;
                if(this.queue.overflow != null) {
                    next = this.queue.overflow;
                    this.queue.executor.execute(next);
                    this.queue.overflow = null;
                }

                return;
            }
        } catch(Throwable e) {
            synchronized(this.queue.lock) {
                this.queue.pending.remove(this);
                this.queue.lock.notifyAll();
                if(this.queue.overflow != null) {
                    QueuedTask task = this.queue.overflow;
                    this.queue.executor.execute(task);
                    this.queue.overflow = null;
                }
            }
            throw e;
        }

        synchronized(this.queue.lock) {
            this.queue.pending.remove(this);
            this.queue.lock.notifyAll();
            if(this.queue.overflow != null) {
                QueuedTask task = this.queue.overflow;
                this.queue.executor.execute(task);
                this.queue.overflow = null;
            }
        }

    }

    public void start() {
        // Only tasks that isActive accepts may be started; clearPending checks the same condition
        // before calling.
        Assertions.check(BackgroundTask.isActive(this.task));
        this.context.complete();
    }

    /**
     * The marker is ignored; this only delegates to the private constructor.
     */
    QueuedTask(DiffExecutorImpl queue, BackgroundTask task, ReservedTaskMarker marker) {
        this(queue, task);
    }
}
