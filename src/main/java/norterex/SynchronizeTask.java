/*
 * Task for an OutputSynchronizer that copies a group's pending lines into the tree and expands the
 * group.
 */
package norterex;

class SynchronizeTask extends CoalescingTask {
	final OutputGroup output;
	final AbstractNodeTree lock;
	final OutputSynchronizer owner;

	SynchronizeTask(OutputSynchronizer outputSynchronizer, int status, boolean enabled, Disposable exception, OutputGroup output, AbstractNodeTree lock) {
		super(status, enabled, exception);
		owner = outputSynchronizer;
		this.output = output;
		this.lock = lock;
	}

	protected void doRun() {
		if (output.getIndex() == null) {
			return;
		}
		// Holding the group's monitor stops writers from adding lines mid-flush; a group whose
		// getIndex() is null is skipped before this point.
		synchronized (output) {
			OutputSynchronizer.LOG.info("Synchronizing.");
			output.flush(lock);
			lock.setExpanded(output, true);
		}
	}
}
