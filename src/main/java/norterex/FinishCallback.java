package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs after a command that changed files, with the changed files grouped by the directory they
 * lie in.
 */
public interface FinishCallback {
    void finish(@NotNull FileSet changes, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException;
}
