/*
 * Tracks Git commands in flight and coordinates with a shutdown hook. The constructor registers a
 * BackgroundTaskThread that sets running and then waits for pendingCommands to reach zero, while
 * the CancelToken view lets workers notice that shutdown has begun. The shared fields are read and
 * written under this object's monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/*package*/ class GitBackgroundTask
{

	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	static final Logger2 LOG = LoggerFactory.getLogger( "norterex.repository.backgroundTask" );

	private final CancelToken state = new BackgroundTaskStateView( this );

	boolean running;

	int pendingCommands;

	// --------------------------------------------------------------------------------------------
	// required
	// --------------------------------------------------------------------------------------------

	public GitBackgroundTask( String b )
	{
		super();

		ShutdownHooks.addHook( new BackgroundTaskThread( this, b ) );
	}

	// --------------------------------------------------------------------------------------------
	// getters
	// --------------------------------------------------------------------------------------------

	@NotNull
	public CancelToken getState()
	{
		CancelToken ret = this.state;
		if ( ret == null )
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );

		return ret;
	}

	public synchronized void adjustPendingCommands( boolean b )
	{
		// true adds one and false removes one; the count must get back to zero for the shutdown
		// hook to stop waiting early.
		pendingCommands += b ? +1 : -1;
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

}
