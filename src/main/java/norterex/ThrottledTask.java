package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@link #doRun()} on the SWT thread at most once per interval however often it is
 * requested; requests made while a run is pending are merged into that run. Nothing runs once the
 * owner is disposed.
 */
public abstract class ThrottledTask {

	private final int intervalMs;
	private final boolean trailing;
	@NotNull
	private final Disposable owner;
	/**
	 * Guarded by this object's monitor.
	 */
	private boolean pending;
	/**
	 * Only used on the SWT thread.
	 */
	private long lastRunMillis;

	/**
	 * @param trailing true to always wait the interval before running, so a burst of requests runs
	 *                 once after it ends; false to run at once when the last run is longer than the
	 *                 interval ago
	 */
	protected ThrottledTask(int intervalMs, boolean trailing, @NotNull Control owner) {
		this(intervalMs, trailing, owner::isDisposed);
	}

	protected ThrottledTask(int intervalMs, boolean trailing, @NotNull Disposable owner) {
		this.intervalMs = intervalMs;
		this.trailing = trailing;
		this.owner = owner;
	}

	/**
	 * The work; runs on the SWT thread.
	 */
	protected abstract void doRun();

	/**
	 * Requests a run; may be called from any thread.
	 */
	public final void request() {
		request(true);
	}

	/**
	 * Requests a run.
	 *
	 * @param fromAnyThread true when the caller may be off the SWT thread; the run is then
	 *                      scheduled through the SWT thread's queue
	 */
	public final void request(boolean fromAnyThread) {
		synchronized (this) {
			if (pending) {
				return;
			}
			pending = true;
		}

		if (fromAnyThread && !UiThread.isSwtThread()) {
			UiThread.asyncExecUnless(this::schedule, owner);
		} else {
			schedule();
		}
	}

	private void schedule() {
		final long wait = trailing ? intervalMs : Math.max(0, lastRunMillis + intervalMs - System.currentTimeMillis());
		if (wait == 0) {
			run();
		} else {
			UiThread.timerExec((int) wait, this::run);
		}
	}

	private void run() {
		synchronized (this) {
			pending = false;
		}
		if (owner.isDisposed()) {
			return;
		}
		lastRunMillis = System.currentTimeMillis();
		doRun();
	}
}
