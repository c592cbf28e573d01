/*
 * Passed to a task's execute; when run, it marks that task as the owner's current task, or does
 * nothing if the owner was found disposed under the shared lock.
 */
package norterex;

class RefreshTaskRunner implements Runnable {
  final AbstractRefreshTask task;
  final RefreshRunnable owner;

  RefreshTaskRunner(RefreshRunnable owner, AbstractRefreshTask task) {
    this.owner = owner;
    this.task = task;
  }

  @Override
  public void run() {
    synchronized(this.owner.lock) {
      if(this.owner.disposed) {
        RefreshRunnable.log.debug("Thread is disposed");
        return;
      }
    }

    this.owner.setCurrentTask(this.task);
  }
}
