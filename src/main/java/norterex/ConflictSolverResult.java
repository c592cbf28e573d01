/*
 * UI-thread result that runs the resolve-conflicts action over the operation's file selection,
 * reusing the outer action's context and refresher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConflictSolverResult implements EdtResult
{
  final ConflictSolverOperation solver;


  ConflictSolverResult( final ConflictSolverOperation solver )
  {
    this.solver = solver;
  }


  @Override
  public void runInEdt( @NotNull final DialogParent parentVisual )
  {
    ResolveConflictsAction.resolveConflicts( solver.repoState.getItems(), solver.outer.context, solver.outer.refresher );
  }
}
