/*
 * Cancellation state paired with a UI action that confirms a pending request; the action's enabled
 * state follows isPending.
 */
package norterex;

/**
 * Cancellation is two-phase: setCancellable requests, and the UI task confirms via complete() before
 * isCancelled reports true.
 */
public class ManagedCancelToken implements CancelToken {
	private final boolean enabled;
	private final UiAction task;
	private boolean requested;
	private boolean cancelled;

	public ManagedCancelToken(){
		this( true );
	}



	public ManagedCancelToken( boolean enabled ){
		// Must be built on the UI thread, where the action is created and enabled at once.
		UiThread.checkSwtThread();
		this.enabled = enabled;
		this.task = new ManagedCancelTask( this );
		this.task.refreshEnabled();
	}

	@Override
	public synchronized boolean isCancelled(){
		return cancelled;
	}

	@Override
	public void setCancellable( boolean cancelled ){
		// A disabled token never records a request, so complete has nothing to confirm and it
		// never becomes cancelled.
		if( !enabled ){
			return;
		}
		synchronized( this ){
			// Repeating the current request returns early and queues no refresh; the refresh
			// itself runs outside the lock.
			if( this.requested == cancelled ){
				return;
			}

			this.requested = cancelled;
		}
		this.task.refreshOnUiThread();
	}


	public synchronized void complete(){
		if( !requested ){
			return;
		}
		cancelled = true;
		requested = false;
	}

	/**
	 * Only reset clears cancelled; afterwards the action is refreshed so it disables.
	 */
	public void reset(){
		synchronized( this ){
			cancelled = requested = false;
		}
		this.task.refreshOnUiThread();
	}

	final synchronized boolean isPending(){
		return enabled && requested && !cancelled;
	}
}
