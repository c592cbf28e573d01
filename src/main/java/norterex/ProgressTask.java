/*
 * Coalescing task that reports the shared progress[0] to the populator's listener; it reads the
 * array on each run, so it reports the latest count.
 */
package norterex;

class ProgressTask extends CoalescingTask {
	final int[] progress;
	final ModificationPopulator populator;

	ProgressTask(ModificationPopulator populator, int interval, boolean immediate, boolean once, int[] progress) {
		super(interval, immediate, once);
		this.populator = populator;
		this.progress = progress;
	}

	@Override
	protected void doRun() {
		this.populator.listener.onProgress(this.progress[0]);
	}
}
