package norterex;

/**
 * isCancelled is always false; setCancellable has no effect.
 */
final class NeverCancelToken implements CancelToken {
	@Override
	public boolean isCancelled(){
		return false;
	}

	@Override
	public void setCancellable( boolean cancelled ){
		// ignore
	}
}
