/*
 * Command that groups changesets by repository and runs a subclass step once per repository.
 * getKeys reports the root directories of all changesets. execute buckets the repo paths per
 * RepositoryRoot and sorts the roots with RepositoryComparator. For each root it opens a
 * ClientEnvironment, calls executeGroup with the paths sorted parent first and with a
 * RepositoryChangeNotifier, then closes the environment. run is the untyped entry point that casts
 * the factory and delegates to execute.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RepositoryGroupedTask implements CommandSource
{

    /**
     * Stored as given, not copied; getKeys and execute see its content at the time they are
     * called.
     */
    private final Collection changesets;

    protected RepositoryGroupedTask(@NotNull Collection changesets)
    {
        if (changesets == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            this.changesets = changesets;
        }
    }

    @Override
    @NotNull
    public final Set getKeys()
    {
        // Several changesets in one repository yield a single key.
        Set repositories = new HashSet();
        Iterator iter = changesets.iterator();
        while (iter.hasNext())
        {
            Changeset changeset = (Changeset) iter.next();

            // Repositories are identified by key here, while execute groups by RepositoryRoot
            // instances.
            repositories.add(changeset.getRoot().getDirectory());
        }

        return repositories;
    }

    public final EdtResult execute(@NotNull EnvironmentFactory factory, @NotNull OutputLineSink commands,
        @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException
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
        else if (token == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        else
        {
            Map changesetsByRepository = new HashMap();
            Iterator iter1 = changesets.iterator();
            while (iter1.hasNext())
            {
                Changeset changeset = (Changeset) iter1.next();

                RepositoryRoot repo = changeset.getRoot();
                // Grouping relies on RepositoryRoot equals and hashCode, so changesets whose roots
                // are equal share one list. For changesets p1, p2, p3 in roots A, B, A, the map
                // ends with A mapped to [p1, p3] and B mapped to [p2].
                List paths = (List) changesetsByRepository.get(repo);
                if (paths == null)
                {
                    changesetsByRepository.put(repo, paths = new ArrayList());
                }

                paths.add(changeset.getRepoPath());
            }

            // A HashMap keeps no order, so the roots are sorted by directory to make the
            // processing order deterministic.
            List repositories = CollectionUtils.sortedCopy(changesetsByRepository.keySet(), new RepositoryComparator(this));
            // The iterator is itself passed to executeGroup as the progress monitor for each
            // group.
            ProgressIterator pit = new ProgressIterator(repositories, monitor);

            while (pit.hasNext())
            {
                RepositoryRoot repository = (RepositoryRoot) pit.next();
                RepositoryChangeNotifier changeListener = new RepositoryChangeNotifier(this, listener, repository);

                // Each repository gets its own environment, opened just before its group runs.
                ClientEnvironment environment = factory.createClientEnvironment(repository);
                Throwable primaryError = null;

                // If executeGroup throws, the loop ends there and later repositories are not
                // processed.
                try
                {
                    executeGroup(PathComparator.sortParentFirst((Collection) changesetsByRepository.get(repository)), environment, commands,
                    changeListener, pit, token);
                }
                catch (Throwable caught)
                {
                    primaryError = caught;
                    // The error is recorded and then rethrown unchanged, so the finally block can
                    // attach close failures to it.
                    throw caught;
                }
                finally
                {
                    // A null environment is skipped. After a failure, an exception from close is
                    // added as suppressed so the first error is still the one thrown; after
                    // success, a close error propagates on its own.
                    if (environment != null)
                    {
                        if (primaryError != null)
                        {
                            try
                            {
                                environment.close();
                            }
                            catch (Throwable closeError)
                            {
                                primaryError.addSuppressed(closeError);
                            }
                        }
                        else
                        {
                            environment.close();
                        }
                    }

                }
            }

            // Always returns null, so a CompositeOperation that includes this task adds nothing
            // for it to its result list.
            return null;
        }
    }

    @Override
    public EdtResult run(@NotNull Object factory, @NotNull OutputLineSink output,
        @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException
    {
        if (factory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (output == null)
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
        else if (token == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        else
        {
            // The cast throws ClassCastException if the factory is not an EnvironmentFactory.
            return this.execute((EnvironmentFactory) factory, output, listener, monitor, token);
        }
    }

    /**
     * Called once per repository with a non-empty path list, because each list is created only
     * when a changeset is added to it.
     */
    protected abstract void executeGroup(List<UnixPath> paths, ClientEnvironment environment, OutputLineSink commands,
        CollectionChangeListener notifier, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException;

}
