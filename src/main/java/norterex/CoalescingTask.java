/*
 * Merges repeated requests into single runs of doRun on the UI thread, spaced by intervalMs.
 * request marks the task dirty and, if nothing is scheduled yet, sets a timer. The timer's
 * CoalescingTaskRunnable either waits one more interval for a trailing rerun or calls runTask.
 * runTask clears dirty and scheduled, calls doRun, and sets a new timer if requests arrived
 * meanwhile. The scheduling flags are read and written under the task's own lock.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public abstract class CoalescingTask {
	final int intervalMs;
	private final boolean trailing;
	private final Disposable widget;
	final Runnable flushTask;

	boolean scheduled;
	boolean rerunPending;

	private boolean dirty;
	private long lastRunTime;

	protected abstract void doRun();

	protected CoalescingTask(final int intervalMs, final boolean trailing, final boolean autoRestart) {
		this(intervalMs, trailing, () -> false);
	}

	protected CoalescingTask(final int intervalMs, final boolean trailing, final @NotNull Control control) {
		this(intervalMs, trailing, () -> control.isDisposed());
	}

	protected CoalescingTask(final int intervalMs, final boolean trailing,
			final @NotNull Disposable widget) {
		super();
		this.intervalMs = intervalMs;
		this.trailing = trailing;
		this.widget = widget;
		flushTask = new CoalescingTaskRunnable(this);
	}

	public final void request() {
		request(false);
	}

	public final void request(final boolean allowDirectRun) {
		boolean direct = false;
		boolean requiresAsnc = false;

		synchronized (this) {
			// A direct run needs a full interval since the last run: with lastRunTime 1000 and
			// intervalMs 200, a request at 1201 runs now and one at 1150 is queued.
			if (allowDirectRun && System.currentTimeMillis() > lastRunTime + intervalMs) {
				direct = true;
			} else {
				dirty = true;
				if (scheduled) {
					// While a timer is pending, a trailing task asks for one more interval before
					// running; a non-trailing task clears that request.
					rerunPending = trailing;
				} else {
					requiresAsnc = true;
					scheduled = true;
				}
			}
		}

		if (direct) {
			runAsync();
		} else if (requiresAsnc) {
			// Only the caller that set scheduled gets here, so one timer is set per cycle.
			UiThread.asyncExec(() -> {
				synchronized (this) {
					UiThread.timerExec(intervalMs, flushTask);
				}
			});
		}
	}

	public final void runNow() {
		UiThread.checkSwtThread();

		synchronized (this) {
			dirty = true;
		}

		runTask();
	}

	public final void runAsync() {
		UiThread.syncExecUnless(() -> runNow(), widget);
	}

	/**
	 * Clearing scheduled makes a pending timer callback return early; dirty stays set, so a later
	 * request still schedules a run.
	 */
	public final void cancel() {
		synchronized (this) {
			scheduled = false;
		}
	}

	void runTask() {
		UiThread.checkSwtThread();

		if (widget.isDisposed()) {
			return;
		}

		synchronized (this) {
			// Skips the run when nothing was requested, for example a timer that fires after
			// runNow already ran the task.
			if (!dirty) {
				return;
			}

			dirty = false;
			scheduled = false;
		}

		try {
			doRun();
		} finally {
			synchronized (this) {
				lastRunTime = System.currentTimeMillis();
				if (dirty) {
					scheduled = true;
					UiThread.timerExec(intervalMs, flushTask);
				}
			}
		}
	}
}
