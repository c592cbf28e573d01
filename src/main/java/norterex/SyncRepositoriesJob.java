/*
 * Job scheduled by the sync command. When run, it checks the commits of the current roots and, if
 * the check passes, starts the command's per-root walk with a fresh entry map. The two flags are
 * passed through unchanged.
 */
package norterex;

import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SyncRepositoriesJob extends OperationApplicability
{
  final boolean includeLocal;
  final boolean forcePush;
  final SyncCommand command;


  SyncRepositoriesJob(final SyncCommand command, final Set<GitRepoSnapshot> toSync,
    final ViewActionContext actionCtx, final RepositoryContext contextProvider,
    final boolean includeLocal, final boolean forcePush)
  {
    super(toSync, actionCtx, contextProvider);
    this.command = command;
    this.includeLocal = includeLocal;
    this.forcePush = forcePush;
  }


  @Override
  protected boolean isApplicable(final @NotNull Set<GitRepoSnapshot> currentRoots)
  {
    final DialogParent dialogParent = this.command.context.getDialogParent();
    // If the commit check fails, the walk is not started. The method returns true in both cases.
    if ( !RepositoryAction.checkAllCommits(currentRoots, SyncTexts.synchronizeName(), dialogParent) )
      {return true;}
    this.command.syncNext(currentRoots.iterator(), dialogParent, new HashMap<>(),
      this.includeLocal, this.forcePush);
    return true;
  }
}
