/*
 * Presents a GitBackgroundTask's shutdown state as a CancelToken, so work holding this token sees
 * itself cancelled once the owner's shutdown hook has started.
 */
package norterex;

/*package*/ class BackgroundTaskStateView implements CancelToken
{

	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	final GitBackgroundTask owner;

	// --------------------------------------------------------------------------------------------
	// required
	// --------------------------------------------------------------------------------------------

	BackgroundTaskStateView( GitBackgroundTask task )
	{
		super();

		this.owner = task;
	}

	// --------------------------------------------------------------------------------------------
	// getters
	// --------------------------------------------------------------------------------------------

	@Override
	public boolean isCancelled()
	{
		// Locks the owner, which is the same monitor the shutdown hook and the owner's
		// synchronized methods use, so the flag set on the hook thread is visible here.
		synchronized ( owner )
		{
			return owner.running;
		}
	}

	@Override
	public void setCancellable( boolean b )
	{
	}

}
