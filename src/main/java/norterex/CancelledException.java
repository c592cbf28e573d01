package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when cancelled fails.
 */
public class CancelledException extends ExecException {

	/**
	 * Throws a CancelledException when the token reports a cancel request.
	 */
	public static void throwIfCancelled(@NotNull CancelToken cancelToken) throws CancelledException {
		if (cancelToken.isCancelled()) {
			throw new CancelledException();
		}
	}
}
