package norterex;

/**
 * Checks starting criteria
 */
class DelayedStart implements Runnable {

	final BackgroundTask2 task;

	DelayedStart(BackgroundTask2 task) {
		this.task = task;
	}

	@Override
	public void run() {
		boolean status;

		try {
			status = this.task.shouldRun(this.task.repository, null);
		} catch (NorteRexException e) {
			BackgroundTask2.LOG.error(e.getMessage(), e);
			return;
		}

		if (!status) {
			BackgroundTask2.LOG.info("Delaying " + this.task.label + " for " + this.task.repository);
			return;
		}

		this.task.start();
	}
}
