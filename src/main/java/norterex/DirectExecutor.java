package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Task context that runs each task at once on the calling thread, for command-line runs that
 * have no background queue.
 */
public enum DirectExecutor implements TaskContext {
    INSTANCE;

    @Override
    public void execute(@NotNull Runnable task) {
        task.run();
    }
}
