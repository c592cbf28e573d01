/*
 * Runner handed to the command host when the notification is clicked; it asks shouldRun with the
 * real dialog parent and starts the task only if allowed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback to perform the operation
 */
class PerformCallback implements CommandRunner2 {

	final Notification task;
	final PerformTask performTask;

	PerformCallback(PerformTask parent, Notification owner) {
		this.performTask = parent;
		this.task = owner;
	}

	@Override
	public EdtResult run(@NotNull Object repository, @NotNull ProgressMonitor monitor,
	                                @NotNull CancelToken cancel, @NotNull DialogParent dialogParent) {
		try {
			if (!this.performTask.owner.shouldRun(this.performTask.owner.repository, dialogParent)) {
				// Not ready: restores the notification that handleResponse removed, so the user
				// can click it again.
				this.performTask.owner.setActiveTask(this.task);
				return null;
			}
		} catch (NorteRexException e) {
			NotificationBackgroundTask.LOG.error(e.getMessage(), e);
			// Besides logging, the error is shown to the user in a dialog.
			ErrorDialogs.showErrorLater(e, false, dialogParent);
			return null;
		}

		this.performTask.owner.start();
		return null;
	}
}
