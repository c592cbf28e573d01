/*
 * Accepts background tasks to run and can cancel the ones it holds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DiffExecutor {
    void submit(@NotNull BackgroundTask task);

    void cancelAll();
}
