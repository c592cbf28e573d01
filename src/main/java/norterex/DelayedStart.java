/*
 * Deferred check queued by schedule: it starts the task only when shouldRun reports true, and
 * otherwise logs a delay or the error and returns.
 */
package norterex;

/**
 * Checks starting criteria
 */
class DelayedStart implements Runnable {

	final NotificationBackgroundTask task;

	DelayedStart(NotificationBackgroundTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		boolean status;

		try {
			// Passes null as the dialog parent, while the click route through PerformCallback
			// passes a real one.
			status = this.task.shouldRun(this.task.repository, null);
		} catch (NorteRexException e) {
			NotificationBackgroundTask.LOG.error(e.getMessage(), e);
			return;
		}

		if (!status) {
			NotificationBackgroundTask.LOG.info("Delaying " + this.task.label + " for " + this.task.repository);
			return;
		}

		this.task.start();
	}
}
