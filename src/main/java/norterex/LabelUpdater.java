/*
 * Throttled task that forwards each run to the owning LabelWidget's refresh, which applies the
 * latest pending text and image.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class LabelUpdater extends ThrottledTask {
  LabelUpdater(LabelWidget owner, int intervalMs, boolean trailing, Control c) {
    super(intervalMs, trailing, c);
    this.owner = owner;
  }

  final LabelWidget owner;

  @Override
  public void doRun() {
    this.owner.refresh();
  }
}
