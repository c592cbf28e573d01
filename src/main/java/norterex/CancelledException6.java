package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when an operation was cancelled; the message is always "Cancelled".
 */
public class CancelledException6
  extends NorteRexException {

	public CancelledException6() {
		super("Cancelled");}

	public CancelledException6(Throwable e) {
		super("Cancelled", e); }

	/**
		Checks whether a request has been cancelled. If so, throws an {@link CancelledException6}.
		
		@param	cancelToken	The {@link CancelToken} that should be checked.
	**/
	public static void throwIfCancelled(
	  @NotNull
	  CancelToken cancelToken)

	  throws
	  CancelledException6 {

		if(cancelToken.isCancelled()) {
			throw new CancelledException6(); }
	}
}
