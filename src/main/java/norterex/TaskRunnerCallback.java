/*
 * Queue callback for TaskRunner3 that ignores per-task start and stop. When the queue goes idle,
 * it fires the runner's finish notice on the UI thread, but only if no requests are pending and
 * work has started since the last notice.
 */
package norterex;

class TaskRunnerCallback implements IdleCallback {
  final TaskRunner3 owner;

  TaskRunnerCallback(TaskRunner3 owner) {
    this.owner = owner;
  }

  @Override
  public void onStart(Runnable task) {
  }

  @Override
  public void onStop(Runnable task) {
  }

  @Override
  public void onIdle() {
    UiThread.syncExec(() -> {
      synchronized (owner) {
        if (owner.pendingCount > 0) {
          return;
        }
      }

      if (owner.dirty) {
        owner.fireFinished();
      }

      // Cleared even when nothing fired, so a later idle fires nothing until start sets the flag
      // again.
      owner.dirty = false;
    });
  }
}
