/*
 * Repeating task that, on each run, submits its owner's poll to the given TaskContext rather than
 * calling poll directly.
 */
package norterex;

class BackgroundPollTask extends ReschedulableTask
{
	final TaskContext scheduler;
	final BackgroundFetcher owner;

	BackgroundPollTask(BackgroundFetcher owner, long delayMillis, boolean repeating, TaskContext sch)
	{
		super(delayMillis, repeating);
		this.owner = owner;
		scheduler = sch;
	}

	@Override
	protected void runTask()
	{
		scheduler.execute(() -> owner.poll());
	}
}
