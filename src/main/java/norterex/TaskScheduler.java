package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Submits an update request for processing.<br>
 *
 */
public interface TaskScheduler {

    /**
     * Submits given update request for processing.
     *
     * @param task update request to process
     */
    void schedule(@NotNull UpdateRequest task);
}
