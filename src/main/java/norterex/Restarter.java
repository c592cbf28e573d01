package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Restarts the application, for example after a license change or a downloaded update; where the
 * installation cannot restart itself, restarting means exiting.
 */
public interface Restarter {
    /**
     * True when the application can start itself again; otherwise restart only exits.
     */
    boolean canRestart();

    /**
     * Closes the application now and, where possible, starts it again.
     */
    void restart();

    /**
     * Asks the user, at a suitable time, to restart; the reason is shown in that request.
     */
    void scheduleRestart(@NotNull String reason);

    /**
     * A task that calls {@link #restart()}, for buttons and deferred actions.
     */
    @NotNull
    default Runnable createRestartTask() {
        return this::restart;
    }
}
