/*
 * Command bound to exactly one repository. getKeys reports that repository's root directory as its
 * only key. execute opens a ClientEnvironment for the repository and calls the subclass's
 * executeOn with a RepoPath at UnixPath.ROOT. It closes any non-null environment whether executeOn
 * returns or throws, then returns the subclass's result. run casts the untyped factory and
 * delegates to execute.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SingleRepositoryTask implements CommandSource
{

    /**
     * Fixed at construction and never null.
     */
    private final RepositoryRoot repository;

    protected SingleRepositoryTask(@NotNull RepositoryRoot repository)
    {
        // Null is rejected here, so getKeys and execute can use the repository without further
        // checks.
        if (repository == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            this.repository = repository;
        }
    }

    @Override
    @NotNull
    public final Set getKeys()
    {
        // The key is the repository's root directory, as the refresh after the command reads it.
        // Copies a set of one element. A null copy breaks the @NotNull contract and throws.
        Set result = CopyUtil.copy(Collections.singleton(repository.getDirectory()));

        if (result == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        else
        {
            return result;
        }
    }

    public final EdtResult execute(@NotNull EnvironmentFactory factory, @NotNull OutputLineSink commands,
        @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException
    {
        if (factory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (commands == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else if (listener == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        else if (monitor == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        else if (cancelToken == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        else
        {
            // A fresh environment is created for each call and is not kept after execute returns.
            ClientEnvironment environment = factory.createClientEnvironment(repository);
            Throwable e = null;

            EdtResult result;
            try
            {
                // The changeset passed is a RepoPath at the repository root, so executeOn targets
                // the whole repository rather than a sub-path.
                result = executeOn(new RepoPath(repository, UnixPath.ROOT), environment, commands, listener, monitor, cancelToken);
            }
            catch (Throwable caught)
            {
                e = caught;
                // Recorded before the rethrow so the finally block can tell a failed run from a
                // successful one.
                throw caught;
            }
            finally
            {
                if (environment != null)
                {
                    // After a failure, a close error is suppressed onto the original so the caller
                    // still sees the executeOn failure. After success, a close error is thrown and
                    // the computed result is lost.
                    if (e != null)
                    {
                        try
                        {
                            environment.close();
                        }
                        catch (Throwable closeError)
                        {
                            e.addSuppressed(closeError);
                        }
                    }
                    else
                    {
                        environment.close();
                    }
                }

            }

            // May be null, passed straight through from executeOn; CompositeOperation drops null
            // results.
            return result;
        }
    }

    @Override
    public EdtResult run(@NotNull Object factory, @NotNull OutputLineSink commands,
        @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException
    {
        if (factory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (commands == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else if (listener == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        else if (monitor == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        else if (cancelToken == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        else
        {
            // Any argument that is not an EnvironmentFactory makes the cast throw
            // ClassCastException before any work is done.
            return this.execute((EnvironmentFactory) factory, commands, listener, monitor, cancelToken);
        }
    }

    /**
     * The environment passed in is closed by execute once this method returns or throws, so
     * implementations should not keep it for later use.
     */
    @Nullable
    protected abstract EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment,
        @NotNull OutputLineSink commands, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor,
        @NotNull CancelToken cancelToken) throws NorteRexException;

}
