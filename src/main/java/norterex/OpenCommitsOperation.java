/*
 * Background operation that runs the repository catalog's runOn for each changeset in the list,
 * with progress reported per item. It gathers the non-null UI results into one composite result.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class OpenCommitsOperation
  implements ChangeListenerSet
{
  private final RemoteCatalog repository;
  private final List commits;


  public OpenCommitsOperation( @NotNull final List commits, @NotNull final RemoteCatalog repository )
  {
    this.commits = commits;
    this.repository = repository;
  }


  @Override
  public EdtResult run( @NotNull final Object EnvironmentFactory, @NotNull final ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken, @NotNull final DialogParent parentue )
    throws NorteRexException
  {
    LOG.info( "Open " + commits );
    final List<EdtResult> results = new ArrayList<>();
    for ( final Changeset changeset : (Iterable<Changeset>)new ProgressIterable( commits, progressMonitor ) )
    {
      // Checked before each changeset, so a cancel throws before the next item and the results
      // collected so far are not returned.
      TaskCancelledException.throwIfCancelled( cancelToken );
      final EdtResult result = repository.runOn( changeset, parentue );
      if ( result != null )
      {
        results.add( result );
      }
    }

    // An empty list, or one where every runOn returned null, yields a result that does nothing.
    return new OpenCommitsResult( this, results );
  }
}
