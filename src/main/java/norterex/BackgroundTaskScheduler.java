/*
 * Schedules each UpdateRequest by wrapping it in a TaskRunnable and handing that to the
 * TaskContext. The runnable runs the request with the shared ProgressMonitor, reports cancellation
 * through this scheduler's CancelToken, and passes any result to the EdtHolder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link TaskScheduler} that allows submitting {@link UpdateRequest} for background processing.<br>
 *
 */
public class BackgroundTaskScheduler implements TaskScheduler {

    private final TaskContext executor;
    private final ProgressMonitor taskQueue;
    /**
     * Package-visible so that CancellationAdapter can read and set the cancellation state through
     * its owner.
     */
    final CancelToken cancellation;
    private final EdtHolder resultHandler;

    public BackgroundTaskScheduler(
        @NotNull final TaskContext executor,
        @NotNull final ProgressMonitor taskQueue,
        @NotNull final CancelToken cancellation,
        @NotNull final EdtHolder resultHandler) {

        this.executor = executor;
        this.taskQueue = taskQueue;
        this.cancellation = cancellation;
        this.resultHandler = resultHandler;
    }

    @Override
    public void schedule(@NotNull final UpdateRequest task) {
        // Each task gets a new CancellationAdapter, but every adapter shares this one token.
        executor.execute(new TaskRunnable(task, taskQueue, new CancellationAdapter(this), resultHandler));
    }
}
