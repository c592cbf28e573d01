/*
 * Routes the application's logging and error handling into the BugReporter crash log and decides
 * how each reported throwable is shown. create records a session summary, builds the logger and
 * installs it next to the given provider and an AssertionsLogger. Info and higher levels are
 * written to the log; trace and debug are dropped. Throwables go through reportThrowable, which
 * uses classifyThrowable to handle known cases (out of memory, broken installation, known SWT and
 * test failures) and otherwise opens a bug report dialog. collectCrashLogs queues a
 * CrashLogCollector that reads this logger's version, build, channel and queue.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CrashReportLogger implements ThrowableLogger, Logger2, LoggerProvider {

	/**
	 * Session summary computed in create and shown as the details of the out-of-memory dialog;
	 * static, so it is shared by all instances.
	 */
	private static String lastSummary;

	final String version;
	final int build;
	final BugReporter log;
	final TaskContext taskQueue;
	private final String supportContact;
	final String channel;

	/**
	 * Set when an OutOfMemoryError is classified and never cleared here; after that every report
	 * is ignored. Guarded by this.
	 */
	private boolean handlingOutOfMemory;

	/**
	 * Fills lastSummary, then installs the logger: it is wrapped with innerProvider in a
	 * CompositeLogProvider and with an AssertionsLogger in a CompositeThrowableLogger.
	 */
	public static CrashReportLogger create(@NotNull String version, @NotNull String info, int build, @NotNull LoggerProvider innerProvider, @Nullable String supportContact, @Nullable String channel, @NotNull TaskContext taskQueue, boolean debug) {
		lastSummary = new SessionSummary(debug).summarize();
		CrashReportLogger logger = new CrashReportLogger(version, info, build, supportContact, channel, taskQueue);
		LoggerFactory.setProvider(new CompositeLogProvider(innerProvider, logger));
		Assertions.setHandler(new CompositeThrowableLogger(new AssertionsLogger(), logger));
		return logger;
	}

	private CrashReportLogger(@NotNull String version, @NotNull String info, int build, @Nullable String supportContact, @Nullable String channel, @NotNull TaskContext taskQueue) {
		this.version = version;
		this.build = build;
		this.supportContact = supportContact;
		this.channel = channel;
		log = BugReporter.getInstance();
		this.taskQueue = taskQueue;
		// The log header combines the product name from AppLocations with the info string.
		log.writeHeader(AppLocations.getSecondaryPath() + " version = " + info);
	}

	// ThrowableLogger interface implementation

	@Override
	public void error(String key, Throwable throwable) {
		// The key is ignored; error and fatal handle throwables the same way.
		reportThrowable(throwable);
	}

	@Override
	public void fatal(String key, Throwable throwable) {
		reportThrowable(throwable);
	}

	// Logger2 interface implementation

	@Override
	public Logger2 getLogger(String category) {
		// One logger instance serves every category.
		return this;
	}

	@Override
	public boolean isTraceEnabled() {
		// Trace and debug report as disabled, and their methods below do nothing; info and above
		// are always written.
		return false;
	}

	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	@Override
	public void trace(Object message) {
	}

	@Override
	public void trace(Object message, Throwable throwable) {
	}

	@Override
	public void trace(LogMessage message) {
	}

	@Override
	public void debug(Object message) {
	}

	@Override
	public void debug(Object message, Throwable throwable) {
	}

	@Override
	public void debug(LogMessage message) {
	}

	@Override
	public void trace(LogMessage message, Throwable throwable) {
	}

	@Override
	public void info(Object message) {
		// Every enabled level writes the message as text, plus the throwable when given.
		// String.valueOf turns a null message into the text null.
		log.writeMessage(String.valueOf(message));
	}

	@Override
	public void info(Object message, Throwable throwable) {
		log.writeMessage(String.valueOf(message));
		log.writeException(throwable);
	}

	@Override
	public void warn(Object message) {
		log.writeMessage(String.valueOf(message));
	}

	@Override
	public void warn(Object message, Throwable throwable) {
		log.writeMessage(String.valueOf(message));
		log.writeException(throwable);
	}

	@Override
	public void error(Object message) {
		log.writeMessage(String.valueOf(message));
	}

	@Override
	public void error(Object message, Throwable throwable) {
		log.writeMessage(String.valueOf(message));
		log.writeException(throwable);
	}

	@Override
	public void fatal(Object message) {
		log.writeMessage(String.valueOf(message));
	}

	@Override
	public void fatal(Object message, Throwable throwable) {
		log.writeMessage(String.valueOf(message));
		log.writeException(throwable);
	}

	public void collectCrashLogs(Logger2 sink, DialogParent sessionInfo) {
		// Collection is queued on the task queue with this logger as owner.
		taskQueue.execute(new CrashLogCollector(this, sink, sessionInfo));
	}

	private void reportThrowable(Throwable t) {
		// Once out-of-memory handling has started, later throwables are dropped, so no further
		// dialogs or reports follow.
		synchronized (this) {
			if (handlingOutOfMemory) return;
		}
		CrashResolution resolution = classifyThrowable(t);
		// processed means classifyThrowable already showed its own dialog, so only a plain
		// submission follows. processedSilently adds the SILENT hint to the submission.
		if (resolution != null) {
			if (resolution == CrashResolution.processedSilently) {
				log.submitException("SILENT\n", t);
			} else {
				log.submitException(null, t);
			}
		} else {
			// No known case matched, so the generic dialog opens. It offers an email report when a
			// support contact exists and otherwise just shows the archive.
			final String dataPath = AppLocations.getTertiaryPath();
			log.showDialog(t, dataPath, (archive, fatal, parent) -> {
				if (this.supportContact == null) {
					return new FileContentDialog("An internal error has been detected!", "Please report to your administrator.", archive, true, parent);
				}
				return new EmailBugReportDialog(archive, log.getFile(), dataPath, this.version, this.build, fatal, this.supportContact, this.taskQueue, parent);
			}, UiThread.getDisplay().getRootParent());
		}
	}

	@Nullable
	private CrashResolution classifyThrowable(Throwable t) {
		// Walks the throwable and its causes; the visited set stops at a cycle in the cause chain.
		// The first cause that matches a case decides the result, and null means none matched.
		Set visited = new HashSet();
		String productName = AppLocations.getSecondaryPath();
		String dataPath = AppLocations.getTertiaryPath();
		for (; t != null; t = t.getCause()) {
			if (!visited.add(t)) {
				break;
			}
			// The flag is set before the dialog is shown, so reports raised meanwhile are dropped.
			// The dialog runs synchronously on the UI thread, and its Force Exit button ends the
			// process.
			if (t instanceof OutOfMemoryError) {
				synchronized (this) {
					handlingOutOfMemory = true;
				}
				UiThread.syncExec(() -> {
					MessageDialog alert = MessageDialog.showError(
							outOfMemoryTitle(),
							productName + " ran out of memory!",
							CrashReportLogger.lastSummary,
							false,
							UiThread.getDisplay().getRootParent()
					);
					alert.setOkText("Force Exit");
					alert.show(new ExitOnCloseAction(this));
				});
				return CrashResolution.processed;
			}
			// A linkage error is taken as a damaged installation and gets its own dialog.
			if (t instanceof LinkageError) {
				log.showDialog(t, dataPath, (archive, fatal, parent) -> {
					final String message = productName + " has detected inconsistencies within its installation files (JAR files), what has most likely been caused by a faulty installation.\n\nPlease uninstall " + productName + " completely, make sure there are no more installation files left (especially JAR files), then reinstall.\n\nIf the problem persists, send following log file as an attachment to " + dataPath + ".";
					return new FileContentDialog("Your " + productName + "-installation seems to be damaged.", message, archive, false, parent);
				}, UiThread.getDisplay().getRootParent());
				return CrashResolution.processed;
			}
			// The checks below need an exact element match in the list from Debug.stackTraceNames.
			List stackLines = Debug.stackTraceNames(t);
			// Known SWT accessibility failures on Windows are submitted under their SWT bug
			// number, and the process exits.
			if (Platform2.isWindows() && stackLines.contains("at org.eclipse.swt.widgets.Widget.error")) {
				if (stackLines.contains("org.eclipse.swt.custom.StyledText$15.getState") && stackLines.contains("org.eclipse.swt.accessibility.Accessible.get_accState")) {
					return this.reportSwtIssue(371326, t);
				}
				if (stackLines.contains("at org.eclipse.swt.accessibility.Accessible.get_accRole") && stackLines.contains("at org.eclipse.swt.accessibility.Accessible$1.method13")) {
					return this.reportSwtIssue(380505, t);
				}
				if (stackLines.contains("at org.eclipse.swt.custom.StyledText.getAssociatedLabel") && stackLines.contains("at org.eclipse.swt.accessibility.Accessible.get_accName")) {
					return this.reportSwtIssue(408550, t);
				}
			}
			// On macOS, a NullPointerException from SWT item measuring, or one with no stack
			// lines, is submitted silently.
			if (Platform2.isMac()) {
				if (t instanceof NullPointerException) {
					if (stackLines.contains("org.eclipse.swt.widgets.Control.internal_new_GC") && (stackLines.contains("org.eclipse.swt.widgets.Tree.sendMeasureItem") || stackLines.contains("org.eclipse.swt.widgets.Table.sendMeasureItem"))) {
						return CrashResolution.processedSilently;
					}
					if (stackLines.isEmpty()) {
						return CrashResolution.processedSilently;
					}
				}
			}
			// A TestRuntimeException is submitted silently, and the process exits.
			if (t instanceof TestRuntimeException) {
				return this.finishWithError(productName, "SILENT\n", t, "You have run into a test bug.", "There is nothing to do.");
			}
		}
		return null;
	}

	private CrashResolution reportSwtIssue(int bug, Throwable t) {
		String productName = AppLocations.getSecondaryPath();
		// The SWT bug number becomes part of the file name hint.
		return this.finishWithError(productName, "SWT ISSUE #" + bug, t, "You have run into an SWT bug.", "To fix this problem, " + productName + " should be restarted now. Please vote for the resolution of this bug at https://bugs.eclipse.org/bugs/show_bug.cgi?id=" + bug);
	}

	private CrashResolution finishWithError(String productName, String filenameHint, Throwable t, String... messages) {
		// Submits the report under the hint, then exits the JVM with status -1.
		this.log.submitException(filenameHint, t);
		System.exit(-1);
		return CrashResolution.processedSilently;
	}

	private static String outOfMemoryTitle() {
		return "Out Of Memory";
	}

}
