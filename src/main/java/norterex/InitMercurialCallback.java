/*
 * On confirmation, asks the page to initialize the directory as a Mercurial repository, passing
 * false as the last openRepository flag.
 */
package norterex;

import java.io.File;

class InitMercurialCallback extends ConfirmOrDeclineAction {
	final File directory;
	final OpenRepositoryPage2 page;

	InitMercurialCallback(OpenRepositoryPage2 f, File file) {
		super();
		page = f;
		directory = file;
	}

	@Override
	protected void onConfirmed() {
		page.openRepository(directory, true, false);
	}
}
