/*
 * Drives one repository operation along two routes that meet in start. schedule offers a clickable
 * PerformTask notification and queues a DelayedStart with the scheduler, while a click goes
 * through PerformCallback. start runs at most once per schedule call, removes the notification,
 * and hands a TaskExecutor to the command host, which calls perform; a failure there calls
 * schedule again. stop removes the notification and sets stopped, so any later start returns at
 * once. The methods that read or change this shared state are synchronized on the instance.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository operation that is offered as a clickable notification and also started automatically
 * once shouldRun reports true. It runs at most once per schedule call: stopped is never reset.
 */
public abstract class NotificationBackgroundTask<C> {

	/**
	 * Shared logger, also used by DelayedStart, PerformCallback and TaskExecutor.
	 */
	static final Logger2 LOG = LoggerFactory.getLogger("norterex.backgroundTask");

	/**
	 * Called with a null parent by DelayedStart and with the dialog parent by PerformCallback;
	 * false postpones the start.
	 */
	protected abstract boolean shouldRun(@NotNull RepositoryRoot repository, @Nullable DialogParent parent) throws NorteRexException;

	protected abstract void perform(@NotNull RepositoryRoot repository, @NotNull C context, @NotNull OutputLineSink outputSink,
	                                @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException;

	protected abstract String describe(@NotNull RepositoryRoot repository, @NotNull TextAttributes attributes);

	final RepositoryRoot repository;
	private final TaskScheduler2 scheduler;
	private final ItemObserver statusSink;
	final CommandHost executor;
	private final NotificationGroup listener;
	private final String taskName;
	private final String idPrefix;
	private final String title;
	final String label;
	private final boolean notifies;
	/**
	 * Set on start; further start calls from the notification or the delayed check do nothing
	 * until schedule re-offers the task.
	 */
	private boolean started;
	/**
	 * Notification now offered, or null after cancelActive, in which case schedule builds a new
	 * one.
	 */
	private Notification activeTask;
	/**
	 * Assigned on the first schedule call and never cleared in this class, so at most one
	 * DelayedStart is queued per instance.
	 */
	private Runnable pendingCheck;
	private boolean stopped;

	protected NotificationBackgroundTask(@NotNull RepositoryRoot repository, @NotNull CommandHost executor, @NotNull TaskScheduler2 scheduler,
	                          @NotNull ItemObserver statusSink, @NotNull NotificationGroup listener, @NotNull String taskName, @NotNull String idPrefix,
	                          @NotNull String title, @NotNull String label, boolean notifies) {
		this.repository = repository;
		this.executor = executor;
		this.scheduler = scheduler;
		this.statusSink = statusSink;
		this.listener = listener;
		this.taskName = taskName;
		this.idPrefix = idPrefix;
		this.title = title;
		this.label = label;
		this.notifies = notifies;
	}

	public final synchronized void schedule() {
		File repositoryDirectory = this.repository.getDirectory();

		// Clearing started lets start run again, for example after TaskExecutor rescheduled a
		// failed perform.
		this.started = false;

		LOG.info("Scheduling " + this.label + " and notification for " + repositoryDirectory);

		if (this.activeTask == null) {
			// Id is the prefix, a dash, then the normalized directory path, so prefix "pull" gives
			// "pull-" followed by that path.
			String id = this.idPrefix + '-' + PathUtils2.normalizedPath(this.repository.getDirectory(), false);

			setActiveTask(new PerformTask(this, id, null, this.title, Severity2.INFO, this.listener, this.notifies, this.statusSink));
		}

		if (this.pendingCheck == null) {
			this.pendingCheck = new DelayedStart(this);

			this.scheduler.schedule(repositoryDirectory, this.pendingCheck, ViewState.deactivated);
		}
	}

	public final synchronized void stop() {
		cancelActive();

		this.stopped = true;
	}

	synchronized void setActiveTask(@NotNull Notification task) {
		// At most one notification may be active, so callers must have called cancelActive first,
		// as PerformTask.handleResponse does before PerformCallback may restore it.
		Assertions.check(this.activeTask == null);
		this.activeTask = task;

		this.activeTask.refreshEnabled();
	}

	final synchronized void cancelActive() {
		if (this.activeTask != null) {
			// Makes the notification unclickable before the reference is dropped.
			this.activeTask.setSelectable(false);
			this.activeTask = null;
		}
	}

	final synchronized void start() {
		if (this.started || this.stopped) {
			return;
		}

		TaskExecutor executor = new TaskExecutor(this);

		LOG.info("Starting " + this.label + " for " + this.repository);
		// Set before execute so a second start from the other route returns early.
		this.started = true;

		// Removes the notification so it cannot be clicked while the operation runs.
		cancelActive();
		this.executor.execute(executor, new BaseOutputSource(this.taskName));

	}
}
