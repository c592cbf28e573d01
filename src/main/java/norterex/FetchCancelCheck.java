/*
 * Exposes an UpdateFetchTask's cancelled flag as a cancel token, reading it under the task's own
 * lock; setCancellable does nothing.
 */
package norterex;

class FetchCancelCheck implements CancelToken
{
	final UpdateFetchTask owner;

	FetchCancelCheck(UpdateFetchTask owner)
	{
		this.owner = owner;
	}

	public boolean isCancelled()
	{
		synchronized (owner)
		{
			return owner.cancelled;
		}
	}

	public void setCancellable(boolean cancelled)
	{
	}
}
