/*
 * Supplies a CompareActions and creates ConflictSolverMenus, given a toolbar flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CompareActionsProvider {

  @NotNull
  CompareActions getActions();

  @NotNull
  ConflictSolverMenus createView( boolean toolbar );
}
