/*
 * Command that fetches one remote URL entry of a repository to a given depth, then reports the
 * repository root as changed. run takes the client as Object, casts it to EnvironmentFactory and
 * delegates to execute, so another client type fails with ClassCastException. getKeys yields just
 * the repository directory.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RemoteUpdateTask implements CommandSource {
    private final GitRepoSnapshot repository;
    private final RemoteUrlEntry branch;
    /**
     * Passed straight to fetchDepth; the constructor requires it to be positive.
     */
    private final int depth;

    public RemoteUpdateTask(@NotNull GitRepoSnapshot repository, @NotNull RemoteUrlEntry branch, int depth) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (branch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        // Only positive depths pass, e.g. 1 is accepted while 0 or -1 fail the check, which runs
        // before any field is assigned.
        Assertions.check(depth > 0);
        this.repository = repository;
        this.branch = branch;
        this.depth = depth;
    }

    @Override
    @NotNull
    public Set getKeys() {
        // Exactly one key: the repository directory.
        Set singleton = Collections.singleton(this.repository.getDirectory());
        if (singleton == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return singleton;
    }

    @Nullable
    public EdtResult execute(@NotNull EnvironmentFactory client, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) {
        if (client == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (sink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        }
        if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
        }
        if (token == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
        }
        try (ClientEnvironment env = client.createClientEnvironment(this.repository)) {
            env.getRemoteFetcher().fetchDepth(this.branch, this.depth, sink.getOutputMode(), monitor);
        }
        // Same root-level notification with EMPTY depth as RemoteDeleteTask, but with false as the
        // last flag.
        listener.notifyChanged(new RepoPath(this.repository, UnixPath.ROOT), DepthLevel.EMPTY, false);
        return null;
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull Object client, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) {
        if (client == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (sink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        }
        if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
        }
        if (token == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
        }
        // A client that is not an EnvironmentFactory raises ClassCastException here; execute
        // repeats the null checks.
        return this.execute((EnvironmentFactory) client, sink, listener, monitor, token);
    }
}
