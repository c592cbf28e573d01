package norterex;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

/**
 * Runs {@link #runTask()} on a background timer thread once the interval has passed, and, when
 * repeating, again after every further interval.
 */
public abstract class TimedTask {

	/**
	 * One daemon thread serves every timed task, so a pending task never keeps the program alive.
	 */
	private static final Timer TIMER = new Timer("norterex timed tasks", true);

	private final long intervalMs;
	private final boolean repeating;
	@Nullable
	private TimerTask scheduled;

	protected TimedTask(long intervalMs, boolean repeating) {
		this.intervalMs = intervalMs;
		this.repeating = repeating;
	}

	/**
	 * The work; runs on the timer thread.
	 */
	protected abstract void runTask();

	/**
	 * Drops a pending run and starts the interval anew.
	 */
	public synchronized void reschedule() {
		if (scheduled != null) {
			scheduled.cancel();
		}
		scheduled = new TimerTask() {
			@Override
			public void run() {
				runTask();
			}
		};
		if (repeating) {
			TIMER.schedule(scheduled, intervalMs, intervalMs);
		} else {
			TIMER.schedule(scheduled, intervalMs);
		}
	}
}
