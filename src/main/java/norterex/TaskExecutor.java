/*
 * Command source that the command host runs to carry out the task's perform, keyed by the
 * repository directory alone. The host's object argument is passed on as perform's context.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Task which does the operation
 */
class TaskExecutor implements CommandSource {

	final NotificationBackgroundTask task;

	TaskExecutor(NotificationBackgroundTask task) {
		this.task = task;
	}

	@Override
	@NotNull
	public Set getKeys() {
		return Collections.singleton(this.task.repository.getDirectory());
	}

	@Override
	public EdtResult run(@NotNull Object repository, @NotNull OutputLineSink output,
	                            @NotNull PathChangeListener monitor, @NotNull ProgressMonitor pm,
	                            @NotNull CancelToken cancel) throws NorteRexException {
		NotificationBackgroundTask.LOG.info("Performing " + this.task.label + " for " + this.task.repository);

		try {
			this.task.perform(this.task.repository, repository, output, monitor, pm, cancel);
		} catch (NorteRexException sge) {
			// schedule clears started and offers the notification again, so a click or the delayed
			// check can retry; the exception still reaches the host.
			this.task.schedule();
			throw sge;
		}

		return null;
	}
}
