/*
 * Runs a queued Task2 while holding its scheduler's shared lock, so the tasks run one at a time,
 * and signals its Gate when it finishes. The task sees cancellation of either the run-time token
 * or the scheduled monitor through CancellableProgress.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefreshJob implements CancelableTask {

    final int id;
    final Task2 task;
    final ProgressMonitor state;
    final CancelToken monitor;
    final Gate future;
    final boolean cancellable;
    final RefreshScheduler2 owner;

    RefreshJob(RefreshScheduler2 owner, int id, Task2 task, ProgressMonitor state, CancelToken monitor, Gate future, boolean cancellable) {
        this.owner = owner;
        this.id = id;
        this.task = task;
        this.state = state;
        this.monitor = monitor;
        this.future = future;
        this.cancellable = cancellable;
    }

    @Override
    public String getName() {
        return "Log-Graph-Refresh";
    }

    @Override
    public void execute(@NotNull CancelToken parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        try {
            // Held for the whole task, so another job from the same scheduler waits here even if
            // the executor starts it on another thread.
            synchronized (owner.lock) {
                try {
                    try {
                        RefreshScheduler2.LOG.debug("Starting task [" + id + "] "+task);
                        task.execute(state, new CancellableProgress(this, parent));
                    } finally {
                        RefreshScheduler2.LOG.debug("Finished task [" + id + "] "+task);
                    }
                } catch(OperationCancelledException e) {
                    AbstractCommand2.log.warn("Operation cancelled.");
                    AbstractCommand2.log.debug(e.getMessage(), e);
                } catch(NorteRexException e) {
                    AbstractCommand2.log.error(e.getMessage(), e);
                    owner.listener.runOnShell((parent2) -> ErrorDialogs.showErrorLater(e, false, parent2));
                }
            }
        } finally {
            // Outer finally signals on success, on cancellation or on any unchecked exception, so
            // callers waiting on the gate are released.
            future.signal();
        }
    }

    @Override
    public boolean isCancelable() {
        return cancellable;
    }

}
