package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the wait cursor over the log window while its task runner is busy. Calls come on the SWT
 * thread.
 */
class BusyCursorListener implements Startable {

	final LogView4 owner;
	private final WaitCursorHandle cursor;

	BusyCursorListener(@NotNull LogView4 owner, @NotNull WaitCursorHandle cursor) {
		this.owner = owner;
		this.cursor = cursor;
	}

	@Override
	public void start() {
		UiThread.checkSwtThread();
		cursor.setWaiting(true);
	}

	@Override
	public void stop() {
		UiThread.checkSwtThread();
		cursor.setWaiting(false);
	}
}
