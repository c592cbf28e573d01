/*
 * Base for checks that an operation still fits its repositories. schedule queues an
 * ApplicabilityTask on the view context's task queue. That task resolves the stored repositories
 * through resolveRepositories, and the notifier later calls isApplicable on the result, refreshing
 * and showing an error if the check fails. Subclasses supply isApplicable and may override the
 * resolution step.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class OperationApplicability
{
    final Set repositories;
    private final ViewActionContext context;
    final RepositoryContext repositoryContext;

    protected OperationApplicability(Set repositories, @NotNull ViewActionContext context, @NotNull RepositoryContext repositoryContext)
    {
        if (context == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else if (repositoryContext == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        else
        {
            // The set is copied into a new HashSet, so later changes to the caller's set do not
            // affect the check. A null repositories argument throws NullPointerException here.
            this.repositories = new HashSet(repositories);
            this.context = context;
            this.repositoryContext = repositoryContext;
        }
    }

    protected abstract boolean isApplicable(@NotNull Set<GitRepoSnapshot> repositories);

    protected Set<GitRepoSnapshot> resolveRepositories(@NotNull Set<GitRepoSnapshot> repositories, @NotNull EnvironmentFactory factory)
    {
        if (repositories == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (factory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else
        {
            return GitRepoSnapshot.collectClients(repositories, factory);
        }
    }

    public final void schedule()
    {
        context.getTaskQueue().schedule(new ApplicabilityTask(this));
    }
}
