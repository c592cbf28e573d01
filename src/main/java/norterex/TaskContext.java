package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work off the calling thread; the one handle background jobs, refreshes and checks are
 * handed to.
 */
public interface TaskContext {

    /**
     * Queues the task to run in the background.
     *
     * @param task work to run
     */
    void execute(@NotNull Runnable task);
}
