/*
 * Runs a command against a target of type T with a progress monitor, cancel token and dialog
 * parent, returning an optional result or throwing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandRunner2<T> {
    Logger2 LOG = LoggerFactory.getLogger("norterex.command");

    @Nullable
    EdtResult run(
            @NotNull T target,
            @NotNull ProgressMonitor monitor,
            @NotNull CancelToken token,
            @NotNull DialogParent parent ) throws NorteRexException;
}
