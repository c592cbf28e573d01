/*
 * Runs the scheduler's task processing when the idle timer fires, holding the scheduler's monitor
 * as processTasks requires.
 */
package norterex;

class IdleTimer extends ReschedulableTask {

	final IdleTaskScheduler owner;

	IdleTimer( IdleTaskScheduler owner, boolean synchronous ) {
		super( synchronous );
		this.owner = owner;
	}

	@Override
	protected void runTask() {

		synchronized( owner ) {
			owner.processTasks();
		}

	}

}
