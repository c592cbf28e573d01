/*
 * Runs one batch of due idle tasks in order, then notifies each idle listener while holding the
 * listener list's lock.
 */
package norterex;

import java.util.List;

class TaskBatchRunner implements Runnable {

	final List tasks;
	final IdleTaskScheduler owner;

	TaskBatchRunner( IdleTaskScheduler owner, List tasks ) {
		this.owner = owner;
		this.tasks = tasks;
	}

	@Override
	public void run() {

		for ( Object task : tasks ) {
			Runnable runnable =  (Runnable) task;
			// An exception thrown by a task ends the batch, so later tasks and the listeners do
			// not run.
			runnable.run();
		}
		synchronized( owner.idleListeners ) {
			for ( Object listener : (owner.idleListeners) ) {
				IdleListener idleListener =  (IdleListener) listener;
				idleListener.onIdle();
			}
		}

	}

}
