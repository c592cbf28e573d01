/*
 * UI-thread result used when the repository is not merging. It opens the rebase dialog with the
 * action's interactive flag, the repository and the stores, and passes confirmation to
 * RebaseLaunchTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseLaunchCallback implements EdtResult
{
  final RebaseComputation owner;

  RebaseLaunchCallback(RebaseComputation owner)
  {
    this.owner = owner;
  }

  @Override
  public void runInEdt(@NotNull DialogParent dialogParent)
  {
    RebaseDialog dialog = new RebaseDialog(owner.owner.owner.interactive, owner.owner.repository, owner.owner.owner.repoHolder, owner.owner.owner.repoStore, dialogParent);
    dialog.show(new RebaseLaunchTask(this, dialog));
  }
}
