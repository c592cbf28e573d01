package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when an operation was cancelled; the message is always "Cancelled".
 */
public class OperationCancelledException
  extends NorteRexException {

	public OperationCancelledException() {
		super("Cancelled");}

	public OperationCancelledException(Throwable e) {
		super("Cancelled", e); }

	/**
		Checks whether a request has been cancelled. If so, throws an {@link OperationCancelledException}.
		
		@param	cancelToken	The {@link CancelToken} that should be checked.
	**/
	public static void throwIfCancelled(
	  @NotNull
	  CancelToken cancelToken)

	  throws
	  OperationCancelledException {

		if(cancelToken.isCancelled()) {
			throw new OperationCancelledException(); }
	}
}
