/*
 * Defers a refresh of the repository tree to the UI thread when invoked, and skips it if the tree
 * was disposed in the meantime.
 */
package norterex;

class AsyncTreeRefreshTask implements Runnable, Callback5 {
  final RepositoryTreeView repositoryTree;

   AsyncTreeRefreshTask(final RepositoryTreeView v) {
    super();
    this.repositoryTree = v;
  }

  @Override
  public void invoke() {
    UiThread.asyncExec(this);
  }

  @Override
  public void run() {
    if (this.repositoryTree.isDisposed()) {
      return;
    }
    this.repositoryTree.refresh();
  }
}
