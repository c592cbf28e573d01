package norterex;

class TaskChangeHandler implements DateChangeListener<CommentController> {
  final Refreshable task;
  final LogView4 owner;

  TaskChangeHandler(LogView4 repositoryPanel, Refreshable refreshable) {
    this.owner = repositoryPanel;
    this.task = refreshable;
  }

  /**
   * Refreshes on the UI thread, unless the refreshable target prevents it.
   */
  @Override
  public void notifyChanged(final CommentController t) {
    final Refreshable current = task;
    UiThread.syncExecUnless(new Runnable() {
      @Override
      public void run() {
        current.refresh();
      }
    }, task);
  }
}
