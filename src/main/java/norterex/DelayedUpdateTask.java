/*
 * Runs one armed delay of a DelayedUpdate: only the owner's current task proceeds, and it updates
 * unless the widget is disposed.
 */
package norterex;

class DelayedUpdateTask implements Runnable {
  final DelayedUpdate owner;

  DelayedUpdateTask(DelayedUpdate owner) {
    this.owner = owner;
  }

  public void run() {
    synchronized (this.owner) {
      if (this.owner.scheduledTask != this) {
        return;
      }

      this.owner.scheduledTask = null;
    }

    if (!this.owner.isWidgetDisposed()) {
      this.owner.doUpdate();
      synchronized (this.owner) {
        // pending was last set from pendingDefault by schedule, so this re-arms only owners built
        // with pendingDefault true.
        if (this.owner.pending) {
          this.owner.schedule(false);
        }
      }

    }
  }
}
