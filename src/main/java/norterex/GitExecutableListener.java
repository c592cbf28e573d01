/*
 * SWT listener that, on any event, asks the page's wizard dialog to start an executable search,
 * passing true.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class GitExecutableListener implements Listener {
	final GitExecutablePage page;

	GitExecutableListener(GitExecutablePage page) {
		this.page = page;
	}

	@Override
	public void handleEvent(Event event) {
		((VcsLocatorDialog) this.page.getWizard()).startSearch(true);
	}
}
