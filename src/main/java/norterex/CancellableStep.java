/*
 * Base for a step that works against a client environment through process, with an enabled flag
 * that starts true and that disable clears.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class CancellableStep {
    boolean enabled = true;

    public abstract boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException;

    public final void disable() {
        enabled = false;
    }
}
