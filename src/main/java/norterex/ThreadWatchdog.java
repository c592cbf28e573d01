package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Posts a task to the UI thread periodically and logs a thread dump when it is not run in time.
 */
class ThreadWatchdog extends Thread {
	final AppBootstrap owner;

	final Display display;
	final Logger2 errorReporter;

	ThreadWatchdog(AppBootstrap owner, String name, Display display,
			Logger2 errorReporter) {
		super(name);
		this.owner = owner;

		this.display = display;
		this.errorReporter = errorReporter;
	}

	@Override
	public void run() {
		while (true) {
			ThreadUtils.sleepSeconds(3.0);

			final int[] ticks = new int[1];

			// post an async task which increments a counter;
			// afterwards we can tell whether the UI thread processed it in time

			final TickCounter counterTask = new TickCounter(this, ticks);

			long start = System.currentTimeMillis();

			if (display.isDisposed()) break;
			UiThread.asyncExec(counterTask);

			ThreadUtils.sleepSeconds(2.0);

			long now = System.currentTimeMillis();
			if (display.isDisposed()) break;

			// A 2 s sleep taking over 2.5 s means the clock jumped (e.g. suspend), so the round is
			// skipped.
			if (now - start > 2500) {
				errorReporter.warn("Machine woke up?");
				continue;
			}

			// the UI thread processed the task in time
			synchronized (counterTask) {
				if (ticks[0] == 1)
					continue;
			}

			ThreadUtils.sleepSeconds(9.0);

			// A 9 s wait over 11.5 s again means suspend, not a hang.
			if (System.currentTimeMillis() - now > 11500) {
				errorReporter.warn("Machine woke up?");
				continue;
			}

			Severity severity;

			// a late task gives a warning, a task that still has not run an error
			synchronized (counterTask) {
				// Run during the extra wait: warning; still not run: error.
				severity = ticks[0] == 1 ? Severity.WARN : Severity.ERROR;
			}

			severity.logTo(errorReporter, AppBootstrap.threadDumpText());
		}
	}
}
