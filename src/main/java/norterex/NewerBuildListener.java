/*
 * Listener for CheckNewerBuildTask's fetch. It hides progress and shows blocked updates in an
 * error dialog. It then records this in a flag the task shares.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NewerBuildListener extends ForwardingUpdateReporter {
	/**
	 * The task's array; element 0 set to true stops the task's "no newer build" warning.
	 */
	final boolean[] foundFlag;
	final CheckNewerBuildTask checkTask;

	NewerBuildListener(CheckNewerBuildTask task, UpdateReporter reporter, boolean[] triggered) {
		super(reporter);
		checkTask = task;
		foundFlag = triggered;
	}




	@Override
	public void notifyProgress(@NotNull String status, int current, int total) {

	}




	@Override
	public void notifyUpdateBlocked(@NotNull UpdateOutcome outcome, @NotNull String title, @NotNull String message) {
		// Newer or identical local builds return early and leave the flag false, so the task may
		// show its warning.
		if (outcome == UpdateOutcome.LOCAL_BUILD_MORE_RECENT) {
			return;
		}
		if (outcome == UpdateOutcome.LOCAL_BUILD_IDENTICAL) {
			return;
		}
		// Order: forward to the wrapped reporter, show the dialog on the task's parent, then set
		// the flag.
		super.notifyUpdateBlocked(outcome, title, message);
		Dialogs.showErrorAsync(UpdateStrings.checkLatestBuildText(), title, message, false, checkTask.parent);
		foundFlag[0] = true;
	}
}
