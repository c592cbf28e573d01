/*
 * Handles the Git-or-Mercurial choice prompt: both options ask the page to initialize the
 * directory, the primary option with the last flag true (Git) and the secondary with it false.
 */
package norterex;

import java.io.File;

class ChooseVcsCallback extends TwoOptionHandler {
	final File directory;
	final OpenRepositoryPage2 page;

	ChooseVcsCallback(OpenRepositoryPage2 f, File file) {
		super();
		page = f;
		directory = file;
	}

	@Override
	protected void onPrimary() {
		page.openRepository(directory, true, true);
	}

	@Override
	protected void onSecondary() {
		page.openRepository(directory, true, false);
	}
}
