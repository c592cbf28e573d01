/*
 * Coalescing task that runs the runner's latest pending runnable while holding the runner's lock,
 * so a concurrent submit waits until the run ends.
 */
package norterex;

class DeferredRunnerTimer extends CoalescingTask {
	final DeferredRunner owner;

	DeferredRunnerTimer(final DeferredRunner owner, final int intervalMs, final boolean trailing, final Disposable widget) {
		super(intervalMs, trailing, widget);
		this.owner = owner;
	}

	@Override
	protected void doRun() {
		synchronized (owner) {
			owner.pending.run();
		}
	}
}
