/*
 * Progress tracker that reports itself disposed when the log view is, and starts a file status
 * refresh after the base class finishes.
 */
package norterex;

class DisposableView extends BusyProgress {
  final LogView4 owner;

  DisposableView(LogView4 repositoryPanel, ProgressMonitor pm) {
    super(pm);
    this.owner = repositoryPanel;
  }

  @Override
  public boolean isDisposed() {
    return owner.isDisposed();
  }

  @Override
  public void onFinished() {
    super.onFinished();
    owner.fileStatusModel.startRefresh();
  }
}
