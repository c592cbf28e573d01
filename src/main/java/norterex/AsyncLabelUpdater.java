/*
 * Throttled task whose run step forwards to the owning AsyncLabel's refresh, which switches to the
 * SWT thread itself if needed.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class AsyncLabelUpdater extends ThrottledTask {
  AsyncLabelUpdater(AsyncLabel owner, int intervalMs, boolean trailing, Control c) { super(intervalMs, trailing, c); this.owner = owner; }
  final AsyncLabel owner;

  @Override
  public void doRun() {
    this.owner.refresh();
  }
}
