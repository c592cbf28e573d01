/*
 * Background command that opens the Git conflict solver for one selected conflicted item, inside a
 * client environment created for the item's commit, and hands the solver's UI result back to the
 * task queue.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConflictSolverOperation implements CommandRunner2<EnvironmentFactory>
{
  final ItemDetail item;
  final Changeset commitId;
  final FileSelection repoState;
  final RevertConflictAction outer;


  ConflictSolverOperation( final RevertConflictAction outer, final ItemDetail item, final Changeset commitId, final FileSelection repoState )
  {
    this.outer = outer;
    this.item = item;
    this.commitId = commitId;
    this.repoState = repoState;
  }


  @Nullable
  @Override
  public EdtResult run( @NotNull final EnvironmentFactory environmentFactory, @NotNull final ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken, @NotNull final DialogParent parentVisual )
    throws NorteRexException
  {
    final KeyedSource commit = item.getPath();
    // try-with-resources closes the environment once openSolver returns or throws.
    try ( final ClientEnvironment environment = environmentFactory.createClientEnvironment( item.getCommit() ) )
    {
      return GitConflictSolver.openSolver( commitId, environment, outer.refresher, outer.context.getTaskQueue(), parentVisual );
    }
    catch ( BinaryFileException ex )
    {
      // On BinaryFileException, the returned result instead runs the generic resolve-conflicts
      // flow over the whole file selection in the UI thread.
      return new ConflictSolverResult( this );
    }
    catch ( IOException ex )
    {
      // Other I/O failures surface as NorteRexException naming the item.
      throw new NorteRexException( "Could not open Conflict Solver for '" + commit.getName() + "'.", ex );
    }
  }
}
