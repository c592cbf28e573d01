/*
 * Result of GitVerificationTask when Git-Flow is required but the Git executable reports none. It
 * only shows an asynchronous error and does not run the task's runnable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitFlowMissingAction implements EdtResult {
	final GitVerificationTask task;

	GitFlowMissingAction(GitVerificationTask task) {
		this.task = task;
	}

	@Override
	public void runInEdt(@NotNull DialogParent owner) {
		Dialogs.showErrorAsync(SetupTexts.getGitTitle(), "Git-Flow is not present.", "The specified Git executable does not support Git-Flow. If you don't have Git-Flow installed, you should switch to NorteRex's built-in Git-Flow support.", false, owner);
	}
}
