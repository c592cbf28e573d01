package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A unit of work on one or more repositories that the task queue runs in the background; T is
 * the factory the operation gets its client environments from.
 */
public interface RepositoryOperation<T> {
    Logger2 LOG = LoggerFactory.getLogger("norterex.operation");

    /**
     * The repositories the operation works on; the queue locks them while it runs.
     */
    @NotNull
    Set getRepositories();

    /**
     * Runs the operation; output and changes are reported to the given sink and listener. A null
     * result means there is nothing to report.
     */
    @Nullable
    OperationResult2 execute(@NotNull T factory, @NotNull OutputSink2 output, @NotNull ChangeListener9 listener,
        @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException;
}
