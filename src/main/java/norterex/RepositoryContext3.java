/*
 * Bundles a nullable MissingRepositoryAction, the repository services and a view target, so
 * callers can refresh refs, reach the repository tree and status detector, and clear missing
 * repositories.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryContext3
{
  private final @Nullable MissingRepositoryAction repository;
  private final RepositoryServices2 repositoryState;
  private final ViewTarget options;

  public RepositoryContext3(
    @Nullable MissingRepositoryAction repository,
    @NotNull RepositoryServices2 repositoryState,
    @NotNull ViewTarget options )
  {
    this.repository = repository;
    this.repositoryState = repositoryState;
    this.options = options;
  }

  public @NotNull ClientContext getRootNode()
  {
    return repositoryState.getRepositories();
  }

  public void refreshRefs( @NotNull Set refs, boolean scheduled )
  {
    // Passes false as the last refresh argument, where refreshRefsWithOptions passes canRepair.
    repositoryState.getMainController().refresh( refs, repository, options, scheduled, false );
  }

  public void refreshRefsWithOptions( @NotNull Set refs, boolean scheduled, boolean canRepair )
  {
    repositoryState.getMainController().refresh( refs, repository, options, scheduled, canRepair );
  }

  public @NotNull RepositoryDetector2 getStatus()
  {
    return repositoryState.getRepositoryDetector();
  }

  public void invalidateRefs( @NotNull Set refs )
  {
    // Without a MissingRepositoryAction there is nothing to remove refs from, so this throws
    // RegistrationException.
    if( repository == null )
    {
      throw new RegistrationException();
    }

    // Every ref passed in must already be listed as missing, or the assertion fails.
    Assertions.check( repository.getMissingRepositories().containsAll( refs ) );
    repository.removeMissing( refs );
  }
}
