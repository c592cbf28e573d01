/*
 * The delayed task of AbstractField. Each run reapplies the field with setEnabled(true) and stores
 * the box text in the selected history, if there is one.
 */
package norterex;

class DelayedUpdater extends CoalescingTask {
  final AbstractField owner;

  DelayedUpdater(AbstractField owner, int ms, boolean runInSwt, Disposable disposable) {
    super(ms, runInSwt, disposable);
    this.owner = owner;
  }

  @Override
  protected void doRun() {
    this.owner.setEnabled(true);
    if (this.owner.selected != null) {
      this.owner.selected.setEnteredPattern(this.owner.context.getText());
    }
  }
}
