/*
 * Cancel token whose requests take effect only when complete() is called. create builds a writable
 * latch whose initial request can be confirmed at once.
 */
package norterex;

/**
 * setCancellable only records a request; isCancelled turns true only after complete() confirms a
 * pending request.
 */
public class ToggleLatch implements  CancelToken {

	public static ToggleLatch create( boolean requested){
		return new ToggleLatch( requested, true );
	}


	private final boolean writable;
	private boolean requested;
	private boolean completed;

	private ToggleLatch( boolean requested, boolean writable ){
		this.requested = requested;
		this.writable = writable;
	}

	@Override
	public synchronized boolean isCancelled(){
		return completed;
	}

	@Override
	public void setCancellable( boolean cancelled ){
		if( !writable ){
			return;
		}
		synchronized( this ){
			if( this.requested == cancelled ){
				return;
			}

			this.requested = cancelled;
		}
	}


	/**
	 * Once completed, isCancelled stays true, because setCancellable only changes the request and
	 * nothing clears completed.
	 */
	public synchronized void complete(){
		if( !requested ){
			return;
		}
		completed = true;
		requested = false;
	}
}
