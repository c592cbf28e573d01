/*
 * Applies the resolution chosen in a ConflictResolveDialog once the user confirms. With the
 * CONFLICT_SOLVER choice and exactly one file it installs a StashOperationRunner on the task
 * queue; otherwise it queues a ConflictResolveOperation for all files with the chosen resolution
 * and the dialog's stage flag.
 */
package norterex;

import java.util.Collection;

class ApplyResolutionTask extends ConfirmOrDeclineAction {

  final ResolveEdtCallback parent;

  final ConflictResolveDialog dialog;

  final Collection files;

  ApplyResolutionTask(ResolveEdtCallback callback, ConflictResolveDialog dialog, Collection collection) {

    parent = callback;
    this.dialog = dialog;
    files = collection;
  }

  @Override
  protected void onConfirmed() {
    ConflictResolveChoice choice = dialog.getResolveChoice();
    TaskQueue taskQueue = parent.operation.context.getTaskQueue();
    if (choice == ConflictResolveChoice.CONFLICT_SOLVER && files.size() == 1) {
      taskQueue.setRunner(new StashOperationRunner(this, taskQueue));
    } else {
      taskQueue.execute(new ConflictResolveOperation(files, choice, dialog.isStageFile()), parent.operation.monitor);
    }
  }
}
