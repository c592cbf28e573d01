/*
 * Runs one queued request for TaskRunner3. It installs a fresh cancel monitor on the owner, runs
 * the request, and hands any result to the callback. It clears the monitor, notifies the listener
 * and decrements the pending count whatever happens.
 */
package norterex;

class QueuedRequestRunner implements Runnable {

  final UpdateRequest task;
  final EdtHolder callback;
  final TaskRunner3 owner;

  QueuedRequestRunner(TaskRunner3 owner, UpdateRequest task, EdtHolder callback) {
    this.owner = owner;
    this.task = task;
    this.callback = callback;
  }

  @Override
  public void run() {
    EdtResult result = null;

    try {
      synchronized (owner) {
        // Each run gets a new CancellableMonitor, so cancelling it stops only this request; it
        // also reports as cancelled when the listener does.
        owner.current = new CancellableMonitor(owner.listener);
      }

      owner.monitor.setProgress(0L, 1L);

      try {
        // The task gets the owner's monitor, wrapped when wrapIfNeeded decides to.
        result = task.run(TaskRunner3.wrapIfNeeded(owner.monitor), owner.current);
      } catch (TaskCancelledException e) {
        // cancelled: there is no result to deliver
      } finally {
        synchronized (owner) {
          owner.current = null;
        }
        // The listener is told after every run, even a successful one.
        owner.listener.onFinished();
      }

      if (result != null) {
        // The callback runs after the monitor is cleared and the listener has been told, and only
        // when there is a result.
        this.callback.runOnShell(result);
      }
    } finally {
      synchronized (owner) {
        // The outer finally keeps the pending count correct even if the listener or the callback
        // throws.
        owner.pendingCount--;
      }
    }
  }
}
