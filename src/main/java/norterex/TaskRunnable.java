/*
 * Runs one UpdateRequest with a ProgressMonitor and a ProgressListener, signals the listener when
 * the request ends, and hands any non-null result to the EdtHolder's runOnShell.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asynchronously executing command.<br>
 * <br>
 */
public final class TaskRunnable implements Runnable {
    // Task to execute
    private final UpdateRequest task;
    // Context used for any task execution
    private final ProgressMonitor context;

    private final ProgressListener progress;

    private final EdtHolder resultHandler;

    public TaskRunnable(
        @NotNull final UpdateRequest task,
        @NotNull final ProgressMonitor context,
        @NotNull final ProgressListener progress,
        @NotNull final EdtHolder resultHandler) {

        this.task = task;
        this.context = context;
        this.progress = progress;
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        EdtResult result = null;
        try {
            // A TaskCancelledException is swallowed and leaves result null, so nothing is handed
            // on; other exceptions propagate after onFinished has run.
            result = task.run(context, progress);
        } catch (final TaskCancelledException ignore) {
        } finally {
            // Runs whether the task completes, is cancelled or throws.
            progress.onFinished();
        }
        // Also skips handing on results from tasks that return null.
        if (result != null) {
            resultHandler.runOnShell(result);
        }
    }

}
