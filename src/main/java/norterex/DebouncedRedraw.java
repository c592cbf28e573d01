/*
 * Coalescing timer task that, when it fires, makes the owning SplitDivider recompute its two
 * lines; SplitDivider creates it with a 200 ms delay.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class DebouncedRedraw extends CoalescingTask {
  final SplitDivider owner;

  DebouncedRedraw(SplitDivider owner, int delayMs, boolean reset, Control targetControl) {
    super(delayMs, reset, targetControl);
    this.owner = owner;
  }

  @Override
  protected void doRun() {
    owner.updateContent();
  }
}
