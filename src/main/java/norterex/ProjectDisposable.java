/*
 * Progress tracker that reports itself disposed once the view's host window is disposed, and
 * restarts the selection-status refresh after the inherited finish handling runs.
 */
package norterex;

class ProjectDisposable extends BusyProgress {
    final RepositoryView view;

    ProjectDisposable(RepositoryView view, ProgressMonitor monitor) {
        super(monitor);
        this.view = view;
    }

    @Override
    public boolean isDisposed() {
        return view.host.isDisposed();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        view.taskQueue.startRefresh();
    }
}
