/*
 * Runnable that ThreadWatchdog posts to the UI thread; each run increments the shared one-element
 * counter while holding this object's lock.
 */
package norterex;

class TickCounter implements Runnable {
	final ThreadWatchdog watchdog;
	final int[] counter;

	TickCounter(ThreadWatchdog watchdog, int[] ticks) {
		this.watchdog = watchdog;
		counter = ticks;
	}

	@Override
	public synchronized void run() {
		++counter[0];
	}
}
