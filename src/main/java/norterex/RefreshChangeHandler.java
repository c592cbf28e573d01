/*
 * On each change notification, reinstalls the log view's toolbar contributor on the UI thread
 * through syncExecUnless, with the commit table as its second argument.
 */
package norterex;

class RefreshChangeHandler implements DateChangeListener<ChangeListener7> {
  final LogView4 owner;

  RefreshChangeHandler(LogView4 repositoryPanel) {
    this.owner = repositoryPanel;
  }

  @Override
  public void notifyChanged(ChangeListener7 changeListener7) {
    UiThread.syncExecUnless(new Runnable() {
      @Override
      public void run() {
        owner.installToolbarContributor();
      }
    }, owner.commitTable);
  }
}
