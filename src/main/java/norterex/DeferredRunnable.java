package norterex;

/**
 * Runnable that brings the owning view's tab to the front; the tab must already exist.
 */
class DeferredRunnable implements Runnable {
  final AbstractBranchView view;

  DeferredRunnable(AbstractBranchView view) {
    this.view = view;
  }

  @Override
  public void run() {
    this.view.tab.activate();
  }
}
