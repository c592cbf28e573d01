package norterex;

/**
 * Shows the progress of the work of the log window in its status bar; stops forwarding once the
 * window is disposed.
 */
class LogProgressDisplay extends BusyProgress
{
	final LogView4 owner;

	LogProgressDisplay(LogView4 owner, ProgressMonitor monitor)
	{
		super(monitor);
		this.owner = owner;
	}

	@Override
	public boolean isDisposed()
	{
		return this.owner.isDisposed();
	}
}
