/*
 * Throttled task that copies the owner's current and total values under the owner's lock, so the
 * pair stays consistent. It then displays them through showProgress outside the lock.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class ProgressUpdater extends ThrottledTask {
  ProgressUpdater(ProgressWidget owner, int intervalMs, boolean trailing, Control c) {
    super(intervalMs, trailing, c);
    this.owner = owner;
  }

  final ProgressWidget owner;

  @Override
  public void doRun() {
    long current;
    long total;
    synchronized (this.owner) {
      current = this.owner.current;
      total = this.owner.total;
    }

    this.owner.showProgress(current, total);
  }
}
