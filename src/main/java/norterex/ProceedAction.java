/*
 * Confirmation callback for continuing without executables. Through the dialog it stores null Git
 * and Mercurial settings with the chosen system-Git flag, then runs the continuation.
 */
package norterex;

class ProceedAction extends ConfirmedAction {
	final boolean systemGitEnabled;
	final Runnable runnable;
	final GitExecutablePage page;

	ProceedAction(GitExecutablePage page, boolean systemGitEnabled, Runnable runnable) {
		this.page = page;
		this.systemGitEnabled = systemGitEnabled;
		this.runnable = runnable;
	}

	@Override
	protected void onConfirmed() {
		((VcsLocatorDialog) this.page.getWizard()).applySettings(null, this.systemGitEnabled, null, null);
		this.runnable.run();
	}
}
