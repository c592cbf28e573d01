package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches an external process that the application started and offers to stop it when it seems
 * to hang, e.g. waiting for input that never comes.
 */
public class HangingProcessDetector implements Task {
	/**
	 * How long a process may run before the user is asked whether to stop it, and again after each
	 * answer to let it run on.
	 */
	private static final long QUESTION_DELAY_MS = 30000L;

	@Nullable
	private final String processName;
	@NotNull
	private final TaskContext context;
	@Nullable
	private final DialogParent dialogParent;
	@Nullable
	private final DialogParent owner;
	private final Object lock = new Object();
	@Nullable
	private ProcessKiller killer;
	private boolean running;
	private boolean disposed;

	/**
	 * @param processName the name the question shows; null uses the first part of the started
	 *                    command
	 * @param context     runs the wait for the process in the background
	 * @param dialogParent where the question opens
	 * @param owner       the window the run belongs to; once it is gone, nothing is asked; null
	 *                    stops a hanging process without asking
	 */
	public HangingProcessDetector(@Nullable String processName, @NotNull TaskContext context,
	                              @Nullable DialogParent dialogParent, @Nullable DialogParent owner) {
		this.processName = processName;
		this.context = context;
		this.dialogParent = dialogParent;
		this.owner = owner;
	}

	@Override
	public void execute(@NotNull List command, @Nullable File workingDir, @NotNull ProcessKiller processKiller) {
		final String name = processName != null ? processName : String.valueOf(command.get(0));
		synchronized (lock) {
			if (disposed) {
				return;
			}
			killer = processKiller;
			running = true;
		}
		context.execute(() -> watch(name));
	}

	@Override
	public void finish() {
		synchronized (lock) {
			running = false;
			killer = null;
			lock.notifyAll();
		}
	}

	/**
	 * Stops watching for good; a question already on its way is not shown.
	 */
	public void dispose() {
		synchronized (lock) {
			disposed = true;
			running = false;
			killer = null;
			lock.notifyAll();
		}
	}

	/**
	 * Waits until the process has ended or the delay has passed; in the latter case the question
	 * is asked from this background thread.
	 */
	private void watch(@NotNull String name) {
		synchronized (lock) {
			final long end = System.currentTimeMillis() + QUESTION_DELAY_MS;
			while (isWatching()) {
				final long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					lock.wait(left);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (!isWatching()) {
				return;
			}
		}
		askToStop(name);
	}

	private void askToStop(@NotNull String name) {
		synchronized (lock) {
			if (!isWatching()) {
				return;
			}
		}
		if (owner == null || dialogParent == null) {
			final ProcessKiller processKiller;
			synchronized (lock) {
				processKiller = isWatching() ? killer : null;
			}
			if (processKiller != null) {
				processKiller.kill();
			}
			return;
		}
		final Boolean open = UiThread.syncCreate(() -> {
			final Shell shell = owner.getShell();
			return Boolean.valueOf(shell != null && !shell.isDisposed());
		});
		if (!open.booleanValue()) {
			return;
		}

		final boolean stop = Dialogs.confirm("Process not responding",
				"'" + name + "' is still running. Do you want to stop it?",
				"The process may be waiting for input that never comes.", "Stop", true, dialogParent);
		final ProcessKiller processKiller;
		synchronized (lock) {
			if (!isWatching()) {
				return;
			}
			processKiller = stop ? killer : null;
		}
		if (processKiller != null) {
			processKiller.kill();
		}
		else {
			// Let it run on and ask again after another delay.
			context.execute(() -> watch(name));
		}
	}

	private boolean isWatching() {
		return running && !disposed;
	}
}
