package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Cancelled when either token is; setCancellable goes to both tokens, first then second.
 */
public class CompositeCancelToken implements CancelToken {
	private final CancelToken first;
	private final CancelToken second;

	public CompositeCancelToken( @NotNull CancelToken first, @NotNull CancelToken second ){
		this.first = first;
		this.second = second;
	}



	@Override
	public boolean isCancelled(){
		// Short-circuits, so the second token is not queried when the first is cancelled.
		return first.isCancelled() || second.isCancelled();
	}

	@Override
	public void setCancellable( boolean cancelled ){
		first.setCancellable( cancelled );
		second.setCancellable( cancelled );
	}
}
