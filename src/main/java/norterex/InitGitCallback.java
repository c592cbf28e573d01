/*
 * On confirmation, asks the page to initialize the directory as a Git repository, passing true as
 * the last openRepository flag.
 */
package norterex;

import java.io.File;

class InitGitCallback extends ConfirmOrDeclineAction {
	final File directory;
	final OpenRepositoryPage2 page;

	InitGitCallback(OpenRepositoryPage2 f, File file) {
		super();
		page = f;
		directory = file;
	}

	@Override
	protected void onConfirmed() {
		page.openRepository(directory, true, true);
	}
}
