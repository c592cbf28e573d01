package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sleeping and waiting without checked exceptions. An interrupt only ends the sleep or wait
 * early: callers poll in loops and check their own stop conditions, and a flag left set would turn
 * those loops into busy loops.
 */
public final class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * Sleeps for the given seconds; fractions are allowed, non-positive values return at once.
	 */
	public static void sleepSeconds(double seconds) {
		sleepMillis((long) (seconds * 1000.0));
	}

	public static void sleepMillis(long millis) {
		if (millis <= 0) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// ends early; the caller's loop decides whether to go on
		}
	}

	/**
	 * Waits until the monitor is notified; the caller must hold the monitor, which is released
	 * while waiting.
	 */
	public static void waitFor(@NotNull Object monitor) {
		try {
			monitor.wait();
		} catch (InterruptedException e) {
			// ends early; the caller's loop decides whether to go on
		}
	}
}
