/*
 * Busy-progress wrapper for the repository view that reports itself disposed once the view's
 * project is, and restarts the view's status refresh whenever it finishes.
 */
package norterex;

class MercurialDisposableGuard extends BusyProgress
{
    final MercurialRepositoryView owner;

    MercurialDisposableGuard(MercurialRepositoryView view, ProgressMonitor monitor) {
        super(monitor);
        owner = view;
    }

    @Override
    public boolean isDisposed()
    {
        return this.owner.project.isDisposed();
    }

    @Override
    public void onFinished()
    {
        super.onFinished();
        this.owner.repositoryModel.startRefresh();
    }
}
