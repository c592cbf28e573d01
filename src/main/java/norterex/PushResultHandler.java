/*
 * Callback that receives the final PushCheckResult once PushController's confirmation chain
 * completes.
 */
package norterex;

public interface PushResultHandler
{
	void run(PushCheckResult result);
}
