package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Runs each submission immediately. flush replays a pending runnable only when one exists, and
 * execute always clears it.
 */
public final class ThrottledRunner {
	private static final Logger2 LOG = LoggerFactory.getLogger("q.ui.refresh.rate-limited");

	/**
	 * The timer is built with a delay of 0, separate from intervalMs.
	 */
	private final DelayedTask timer;
	private final int intervalMs;

	private Runnable pendingRunnable;
	private long lastRunTime;

	public ThrottledRunner(final int intervalMs, final @NotNull Control control) {
		super();
		this.intervalMs = intervalMs;
		timer = new OwnerTask(this, 0, true, control);
	}

	public void submit(final Runnable runnable) {
		execute(runnable);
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
