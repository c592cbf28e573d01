package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Unit of work given a progress monitor and cancel token; may throw NorteRexException.
 */
public interface Action {

    void run(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) throws NorteRexException;
}
