/*
 * Runs an operation once per repository key, each time on the repository root path with a fresh
 * session that is always released. Unlike GroupedOperation, there is no grouping or sorting; keys
 * are visited in the order of the internal HashSet, through a ProgressIterable tied to the
 * monitor.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Performs same operation across a set of repositories.
 */
public abstract class KeySetOperation implements CommandContext {
    /**
     * Set of keys, which the operation cooperates with
     */
    private final Set keys;

    /**
     * @param keys set of elements to perform the operation with
     */
    protected KeySetOperation(@NotNull Set keys) {
        // The keys are stored in a new HashSet, so later changes to the caller's set do not affect
        // this operation, and duplicate keys collapse.
        this.keys = new HashSet(keys);
    }

    protected KeySetOperation(@NotNull RepositoryRoot key) {
        // Convenience form for a single repository, using a one-element set.
        this(Collections.singleton(key));
    }

    @NotNull
    @Override
    public final Set getKeys() {
        return CopyUtil.copy(keys);
    }

    public final EdtResult runForEachRepo(@NotNull SessionFactory repos,
                                                   @NotNull OutputLineSink logger, @NotNull PathChangeListener handler,
                                                   @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
        // Iteration goes through ProgressIterable with the given monitor rather than over the set
        // directly.
        ProgressIterable<RepositoryRoot> iterable = new ProgressIterable<RepositoryRoot>(keys, monitor);
        for (RepositoryRoot repoKey : iterable) {
            CommandSession session= repos.create(repoKey);
            try {
                // The operation always targets UnixPath.ROOT of the repository, never individual
                // files.
                applyToFile(new RepoPath(repoKey, UnixPath.ROOT), session, logger, handler, monitor, token);
            } finally {
                // Releasing in finally keeps sessions from leaking when applyToFile throws; the
                // exception still ends the loop.
                session.release();
            }
        }
        // Returns null, so there is no follow-up work on the event thread.
        return null;
    }

    /**
     * Applies the operation to the root of a single repository.
     */
    protected abstract void applyToFile(@NotNull Changeset context, @NotNull CommandSession repository,
                                        @NotNull OutputLineSink logger, @NotNull PathChangeListener handler,
                                        @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException;

    @Override
    public EdtResult run(@NotNull Object ctx, @NotNull OutputLineSink logger, @NotNull
            PathChangeListener output, @NotNull ProgressMonitor monitor, @NotNull
                                  CancelToken token) throws NorteRexException {
        // ctx must be a SessionFactory, or the cast throws ClassCastException.
        return runForEachRepo((SessionFactory) ctx, logger, output, monitor, token);
    }
}
