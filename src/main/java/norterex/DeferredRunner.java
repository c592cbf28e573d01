/*
 * Runs the most recently submitted runnable on the UI thread. A zero delay runs the runnable at
 * once through syncExecUnless. Any other delay coalesces submissions through a
 * DeferredRunnerTimer, which runs only the latest one.
 */
package norterex;

public final class DeferredRunner {
	private final CoalescingTask task;
	private final int delay;
	private final Disposable widget;

	Runnable pending;

	public DeferredRunner(final int delay, final Disposable widget) {
		super();
		this.delay = delay;
		this.widget = widget;
		task = new DeferredRunnerTimer(this, delay, true, widget);
	}

	public void submit(final Runnable runnable) {
		synchronized (this) {
			pending = runnable;
		}

		if (delay == 0) {
			UiThread.syncExecUnless(() -> runnable.run(), widget);
		} else {
			task.request();
		}
	}
}
