/*
 * Runs as a CoalescingTask's timer callback: it returns if the task was cancelled, waits one more
 * interval if a trailing rerun is pending, and otherwise runs the task.
 */
package norterex;

class CoalescingTaskRunnable implements Runnable {
	final CoalescingTask task;

	CoalescingTaskRunnable(final CoalescingTask task) {
		super();
		this.task = task;
	}

	@Override
	public void run() {
		synchronized (task) {
			if (!task.scheduled) {
				return;
			}
			task.scheduled = false;

			if (task.rerunPending) {
				task.rerunPending = false;
				synchronized (task) {
					task.scheduled = true;
					UiThread.timerExec(task.intervalMs, task.flushTask);
				}
				return;
			}
		}
		task.runTask();
	}
}
