/*
 * Runs a PullCoordinator's fetchAll over the repository set that CloneAction.execute gathered. The
 * superclass receives the set, the context and the repository access, and isApplicable answers
 * with fetchAll's result.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CloneTaskRunner extends OperationApplicability
{
  final PullCoordinator task;
  final CloneAction owner;

  CloneTaskRunner(CloneAction cloneAction, Set repositories, ViewActionContext context, RepositoryContext repositoryAccess, PullCoordinator pullCoordinator)
  {
    super(repositories, context, repositoryAccess);
    this.owner = cloneAction; this.task = pullCoordinator;
  }

  @Override
  protected boolean isApplicable(@NotNull Set<GitRepoSnapshot> repositories) {
    if (repositories == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }

    return this.task.fetchAll(repositories);
  }
}
