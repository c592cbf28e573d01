package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the wait cursor over the repository window while its task runner is busy. Calls come on
 * the SWT thread.
 */
class BusyStateListener implements Startable {

	final RepositoryView owner;
	private final WaitCursorHandle waitCursor;

	BusyStateListener(@NotNull RepositoryView owner, @NotNull WaitCursorHandle waitCursor) {
		this.owner = owner;
		this.waitCursor = waitCursor;
	}

	@Override
	public void start() {
		UiThread.checkSwtThread();
		waitCursor.setWaiting(true);
	}

	@Override
	public void stop() {
		UiThread.checkSwtThread();
		waitCursor.setWaiting(false);
	}
}
