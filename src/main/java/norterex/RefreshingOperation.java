/*
 * Ties busy progress to the log view: it counts as disposed when the view is, and after the base
 * finish handling it starts the view's status refresh.
 */
package norterex;

class RefreshingOperation extends BusyProgress
{
	final LogView2 owner;

	RefreshingOperation(LogView2 owner, ProgressMonitor monitor)
	{
		super(monitor);
		this.owner = owner;
	}

	@Override
	public boolean isDisposed()
	{
		return this.owner.isDisposed();
	}

	@Override
	public void onFinished()
	{
		super.onFinished();
		this.owner.status.startRefresh();
	}
}
