/*
 * Wraps each Task2 in a RefreshJob and submits it to a DiffExecutor, giving it a numbered id for
 * logging and a Gate that the job signals on completion. The lock object is shared with every job
 * created here, so their tasks do not overlap.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefreshScheduler2 {

    static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.graph.refresh");

    private final DiffExecutor scheduler;
    /**
     * Monitor taken by RefreshJob.execute around each task; it is separate from the monitor used
     * by this object's synchronized methods.
     */
    final Object lock;

    /* package */ final EdtHolder listener;
    private int counter;

    public RefreshScheduler2(@NotNull TaskContext taskCallback, @NotNull EdtHolder listener) {
        if (taskCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.lock = new Object();
        this.listener = listener;
        this.scheduler = new DiffExecutorImpl(taskCallback);
    }

    public synchronized Gate schedule(@NotNull Task2 task, final boolean cancellable, @NotNull ProgressMonitor state, @NotNull CancelToken parent) {
        if (task == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (state == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }

        // Pre-increment under the method's synchronization gives ids 1, 2, 3 and so on, one per
        // call.
        int id = ++counter;
        LOG.debug("Scheduling task [" + id + "] "+task);
        // Returned as the caller's completion handle; the job signals it in its finally block.
        final Gate future = new Gate(false);
        scheduler.submit(new RefreshJob(this, id, task, state, parent, future, cancellable));
        return future;
    }

    public synchronized void cancelAll() {
        scheduler.cancelAll();
    }

}
