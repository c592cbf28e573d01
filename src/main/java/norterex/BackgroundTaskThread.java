/*
 * Shutdown hook body for a GitBackgroundTask. It sets the task's running flag, which the task's
 * CancelToken reports as cancelled, and then waits up to about 20 seconds for pending Git commands
 * to drain before shutdown continues.
 */
package norterex;

/*package*/class BackgroundTaskThread extends ShutdownHook
{

	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	final GitBackgroundTask owner;

	// --------------------------------------------------------------------------------------------
	// required
	// --------------------------------------------------------------------------------------------

	/*package*/ BackgroundTaskThread( GitBackgroundTask task, String b )
	{
		super( b );

		this.owner = task;
	}

	// --------------------------------------------------------------------------------------------
	// accessors
	// --------------------------------------------------------------------------------------------

	@Override
	protected void execute()
	{
		synchronized ( owner )
		{
			owner.running = true;
		}

		// The count is checked before each one-second sleep, so a count already at zero returns at
		// once; after 20 checks that still see work pending, it logs a timeout and returns anyway.
		for ( int i = 0; i < 20; i++ )
		{
			synchronized ( owner )
			{
				if ( owner.pendingCommands == 0 )
					return;
			}

			GitBackgroundTask.LOG.debug( "waiting for Git command to finish " + i );

			ThreadUtils.sleepSeconds( 1.0 );
		}

		GitBackgroundTask.LOG.debug( "timeout" );
	}

}
