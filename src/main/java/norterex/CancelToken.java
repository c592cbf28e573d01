/*
 * Contract for a polled cancellation flag; NEVER reports no cancellation.
 */
package norterex;

public interface CancelToken {
	CancelToken NEVER = new NeverCancelToken();

	boolean isCancelled();

	void setCancellable( boolean cancelled );
}
