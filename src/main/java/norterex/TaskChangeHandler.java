/*
 * Whenever the observed comment controller changes, refreshes the given refs panel on the UI
 * thread through syncExecUnless, passing that same panel as its second argument.
 */
package norterex;

class TaskChangeHandler implements DateChangeListener<CommentController> {
  final AbstractRefsPanel task;
  final LogView4 owner;

  TaskChangeHandler(LogView4 repositoryPanel, AbstractRefsPanel refreshable) {
    this.owner = repositoryPanel;
    this.task = refreshable;
  }

  @Override
  public void notifyChanged(final CommentController t) {
    final AbstractRefsPanel current = task;
    UiThread.syncExecUnless(new Runnable() {
      @Override
      public void run() {
        current.refresh();
      }
    }, task);
  }
}
