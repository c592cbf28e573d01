/*
 * Runs one update pass over the state cache. It first syncs the cached entries to the repositories
 * that the item source currently tracks, then asks the subclass to update each entry. Listeners
 * get onBeforeChange before any work and onAfterChange after it, even when the pass fails. The
 * cache version rises only when some updateState call reported a change.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class ProjectStateUpdater implements BackgroundTask
{
  private static final Logger2 LOG = LoggerFactory.getLogger( "norterex.project.state" );
  private final AbstractProjectStateCache stateCache;
  private final ItemSource4 projectSource;

  protected ProjectStateUpdater(
    @NotNull AbstractProjectStateCache stateCache,
    @NotNull ItemSource4 source )
  {
    this.stateCache = stateCache;
    this.projectSource = source;
  }

  @Override
  public final String getName()
  {
    return "Project State (" + getClass().getName() + ")";
  }

  @Override
  public final void execute( @NotNull CancelToken token )
  {
    stateCache.fireBeforeChange();

    try
    {
      syncStates();

      // copyState returns a new map, but the StateHolder objects in it are the ones the cache
      // holds, so updateState writes straight into the cached states.
      Map copiedNodes = stateCache.copyState();

      boolean changed = false;

      try
      {
        for( Iterator e = copiedNodes.keySet().iterator(); e.hasNext(); )
        {
          File repositoryFile = (File)e.next();
          StateHolder data = (StateHolder)Assertions.checkNotNull( copiedNodes.get( repositoryFile ) );

          try
          {
            boolean detectorChanged =
              updateState(
                (RepositoryRoot)data.getValue(),
                data,
                token );

            // The compound OR keeps changed true once any repository reports a change; a cancelled
            // or failing repository is skipped and the loop goes on with the rest.
            changed |= detectorChanged;
          }
          catch( OperationCancelledException e2 )
          {
          }
          catch( NorteRexException e2 )
          {
            LOG.error( e2.getMessage(), e2 );
          }
        }
      }
      finally
      {
        // This sits in a finally block, so changes made before an unchecked exception still raise
        // the version.
        if( changed )
        {
          stateCache.incrementVersion();
        }
      }
    }
    finally
    {
      stateCache.fireAfterChange();
    }
  }

  protected abstract boolean updateState(
    RepositoryRoot repository,
    StateHolder data,
    CancelToken cancelToken ) throws NorteRexException;

  // Brings the cached states in line with the currently relevant repositories.
  private void syncStates()
  {
    List nodes = projectSource.getItems();
    // repositoryFiles keeps tracking order and can hold a directory twice if two trees track it;
    // files keeps the last RepositoryRoot seen for each directory.
    List repositoryFiles = new ArrayList();
    Map files = new HashMap();
    for( final Iterator iterator = nodes.iterator(); iterator.hasNext(); )
    {
      FileModel treeModel = (FileModel)iterator.next();

      for( final Iterator i2 = treeModel.getTrackedNodes().iterator(); i2.hasNext(); )
      {
        RepositoryRoot repository = (RepositoryRoot)i2.next();

        if( !isStateRelevant( repository, treeModel ) )
        {
          continue;
        }

        File file = repository.getDirectory();

        repositoryFiles.add( file );
        files.put( file, repository );
      }
    }

    // Example: the cache holds A and C and the relevant repositories are A and B, so C is dropped,
    // B gets a fresh holder from createEmptyState, A keeps its holder, and both holders get their
    // current RepositoryRoot as value.
    Map stateMap = stateCache.copyState();

    // Iterates over a copy of the key set so that entries can be removed from stateMap inside the
    // loop.
    for( final Iterator iterator = new ArrayList(stateMap.keySet()).iterator(); iterator.hasNext(); )
    {
      File file = (File)iterator.next();

      if( !repositoryFiles.contains( file ) )
      {
        stateMap.remove( file );
      }
    }

    for( final Iterator i2 = repositoryFiles.iterator(); i2.hasNext(); )
    {
      File file = (File)i2.next();

      StateHolder stateHolder;

      if( !stateMap.containsKey( file ) )
      {
        stateHolder = createEmptyState();
        stateMap.put( file, stateHolder );
      }
      else
      {
        stateHolder = (StateHolder)stateMap.get( file );
      }

      stateHolder.setValue( files.get( file ) );
    }

    // Writes the synced map back; restoreState ignores it when the cache is already initialized.
    stateCache.restoreState( stateMap );
  }

  protected abstract boolean isStateRelevant( RepositoryRoot repository, FileModel tree );

  protected abstract StateHolder createEmptyState();
}
