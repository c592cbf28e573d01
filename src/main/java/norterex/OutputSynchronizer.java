/*
 * Gives each OutputGroup one SynchronizeTask; every requestSynchronize logs and calls request on
 * that task, whose run flushes the group into the tree.
 */
package norterex;

final class OutputSynchronizer {
	static final Logger2 LOG = LoggerFactory.getLogger("norterex.output.synchronizer");
	private final CoalescingTask synchronizer;

	public OutputSynchronizer(OutputGroup output, AbstractNodeTree owner) {
		synchronizer = new SynchronizeTask(this, 20, false, owner, output, owner);
	}

	public void requestSynchronize() {
		LOG.info("Synchronize requested.");
		synchronizer.request();
	}
}
