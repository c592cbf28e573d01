package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Restarts the application, for example after a license change or a downloaded update; where the
 * installation cannot restart itself, restarting means exiting.
 */
public interface Restarter extends Refreshable {
    /**
     * Asks the user, at a suitable time, to restart; the reason is shown in that request.
     */
    void scheduleRestart(@NotNull String reason);

    /**
     * A task that calls {@link #refresh()}, which restarts, for buttons and deferred actions.
     */
    @NotNull
    default Runnable createRestartTask() {
        return this::refresh;
    }
}
