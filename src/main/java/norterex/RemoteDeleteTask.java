/*
 * Command that removes one named git remote from a repository, then reports the repository root as
 * changed. run takes the client as Object, casts it to EnvironmentFactory and delegates to
 * execute, so a client of another type fails with ClassCastException. getKeys names only the
 * repository directory.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RemoteDeleteTask implements CommandSource {
    final GitRepoSnapshot repository;
    final String name;
    final DeleteRemoteAction owner;

    RemoteDeleteTask(final DeleteRemoteAction owner, final GitRepoSnapshot repository, final String name) {
        this.owner = owner;
        this.repository = repository;
        this.name = name;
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

    /**
     * Removes the remote through the git remote command of a fresh client environment, passing the
     * sink's output mode. Try-with-resources closes the environment even if removal throws, and in
     * that case no change is reported. On success the listener is told the root changed, and null
     * is returned as the result.
     */
    public EdtResult execute(@NotNull final EnvironmentFactory client, @NotNull final OutputLineSink sink, @NotNull final PathChangeListener listener,
                                 @NotNull final ProgressMonitor monitor, @NotNull final CancelToken token) {
        if (client == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "0"}));
        }
        if (sink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "1"}));
        }
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "2"}));
        }
        if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "3"}));
        }
        if (token == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "4"}));
        }
        try (final ClientEnvironment env = client.createClientEnvironment(this.repository)) {
            env.getGitRemoteCommand().remove(this.name, sink.getOutputMode());
        }
        // EMPTY depth with true as the last flag, whereas RemoteUpdateTask passes false for the
        // same notification.
        listener.notifyChanged(new RepoPath(this.repository, UnixPath.ROOT), DepthLevel.EMPTY, true);
        return null;
    }

    @Override
    public EdtResult run(@NotNull final Object client, @NotNull final OutputLineSink sink, @NotNull final PathChangeListener listener,
                             @NotNull final ProgressMonitor monitor, @NotNull final CancelToken token) {
        if (client == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "0"}));
        }
        if (sink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "1"}));
        }
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "2"}));
        }
        if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "3"}));
        }
        if (token == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                    "4"}));
        }
        // The arguments were null-checked above, and execute checks them again after the cast.
        return this.execute((EnvironmentFactory) client, sink, listener, monitor, token);
    }
}
