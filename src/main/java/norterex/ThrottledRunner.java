package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a submission at once when intervalMs have passed since the last run; otherwise it waits as
 * the pending runnable, replacing an earlier one, until the timer or a caller flushes it. flush
 * replays a pending runnable only when one exists, and execute always clears it.
 */
public final class ThrottledRunner {
	private static final Logger2 LOG = LoggerFactory.getLogger("q.ui.refresh.rate-limited");

	private final DelayedTask timer;
	private final int intervalMs;

	private Runnable pendingRunnable;
	private long lastRunTime;

	public ThrottledRunner(final int intervalMs, final @NotNull Control control) {
		super();
		this.intervalMs = intervalMs;
		timer = new OwnerTask(this, intervalMs, false, control);
	}

	public void submit(final Runnable runnable) {
		if (System.currentTimeMillis() - lastRunTime >= intervalMs) {
			execute(runnable);
			return;
		}
		pendingRunnable = runnable;
		if (!timer.isRunning()) {
			timer.start();
		}
	}

	public void flush() {
		final Runnable pending = pendingRunnable;
		if (pending == null) {
			return;
		}
		LOG.debug("Flushing pending runnable");
		pendingRunnable = null;
		execute(pending);
	}

	private void execute(final Runnable runnable) {
		LOG.debug("Running " + runnable);
		runnable.run();
		pendingRunnable = null;
		lastRunTime = System.currentTimeMillis();
	}
}
