/*
 * Command that initialises a git repository in a directory and, given a remote name, runs a second
 * step with it. execute logs, wraps the directory in a DirectoryRepository, runs createDirectory
 * and then, for a non-empty remoteName, configureRemote. Each step runs inside its own client
 * environment that is closed afterward. The result comes from resultStore.loadFile on the
 * directory, which is also called when a step throws, before the error is rethrown. getKeys
 * reports an empty set, and run casts the untyped factory.
 */
package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryInitTask implements CommandSource {
    /**
     * The target folder, created by createDirectory if it is not already a directory.
     */
    private final File directory;
    private final String remoteName;
    private final GitExecutableProvider2 gitSettings;
    /**
     * Its loadFile result for the directory is what execute returns.
     */
    private final FileHandler2 resultStore;

    /**
     * remoteName may be null and is not checked. The messages use positions 0, 2 and 3 to match
     * the checked parameters.
     */
    public RepositoryInitTask(@NotNull File directory, @Nullable String remoteName, @NotNull GitExecutableProvider2 gitSettings, @NotNull FileHandler2 resultStore) {
        if (directory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (gitSettings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (resultStore == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            this.directory = directory;
            this.remoteName = remoteName;
            this.gitSettings = gitSettings;
            this.resultStore = resultStore;
        }
    }

    @NotNull
    public Set getKeys() {
        // An empty immutable set.
        Set dependencies = Collections.emptySet();
        if (dependencies == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return dependencies;
        }
    }

    @Nullable
    public EdtResult execute(@NotNull EnvironmentFactory factory, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (output == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            Log.info("Init " + this.directory);
            DirectoryRepository repository = new DirectoryRepository(this.directory);

            try {
                this.createDirectory(repository, factory, output);
                // A null or empty name skips the second step, leaving the repository with only the
                // init.
                if (!TextUtils.isNullOrEmpty(this.remoteName)) {
                    this.configureRemote(repository, this.remoteName, factory, output);
                }
            } catch (Throwable e) {
                // The directory is reloaded even when a step fails, and that result is discarded
                // while the original error propagates.
                this.resultStore.loadFile(this.directory);
                throw e;
            }

            // On success, the reload of the directory is the command's result.
            return this.resultStore.loadFile(this.directory);
        }
    }

    @Nullable
    public EdtResult run(@NotNull Object factory, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (output == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            return this.execute((EnvironmentFactory) factory, output, listener, monitor, cancelToken);
        }
    }

    private void createDirectory(DirectoryRepository repository, @NotNull EnvironmentFactory factory, @NotNull OutputLineSink output) throws NorteRexException {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (output == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            // The environment stays open for the whole step and is closed in finally.
            ClientEnvironment environment = factory.createClientEnvironment(repository);
            Throwable primary = null;

            try {
                // mkdirs runs only when the path is not already a directory. If creation fails,
                // the error reports the absolute path.
                if (!this.directory.isDirectory() && !this.directory.mkdirs()) {
                    throw new NorteRexException("Could not create directory '" + this.directory.getAbsolutePath() + "'.");
                }

                (new RepositoryInitializer(this.gitSettings.getGitExecutable(), this.directory)).initialize(output.getOutputMode());
            } catch (Throwable e) {
                // Records the error so that a failure in close is added as suppressed instead of
                // hiding it; with no error, close exceptions propagate directly.
                primary = e;
                throw e;
            } finally {
                if (environment != null) {
                    if (primary != null) {
                        try {
                            environment.close();
                        } catch (Throwable closeError) {
                            primary.addSuppressed(closeError);
                        }
                    } else {
                        environment.close();
                    }
                }

            }

        }
    }

    private void configureRemote(DirectoryRepository repository, String remote, @NotNull EnvironmentFactory factory, @NotNull OutputLineSink output) throws NorteRexException {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (output == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            ClientEnvironment environment = factory.createClientEnvironment(repository);
            Throwable primary = null;

            try {
                // Passes the remote name as the message to the environment's commit command, using
                // the sink's output mode.
                environment.getGitCommitCommand().commitWithMessage(remote, output.getOutputMode());
            } catch (Throwable e) {
                // Same close handling as createDirectory: a close failure after an error is
                // suppressed onto that error.
                primary = e;
                throw e;
            } finally {
                if (environment != null) {
                    if (primary != null) {
                        try {
                            environment.close();
                        } catch (Throwable closeError) {
                            primary.addSuppressed(closeError);
                        }
                    } else {
                        environment.close();
                    }
                }

            }

        }
    }
}
