/*
 * Connects the open dialog's confirmation back to RepositoryOpener2. It keeps the tab, client
 * config, page and owner captured by showOpenPage and passes them to finishOpen once the user
 * confirms.
 */
package norterex;

class OpenPageCallback extends ConfirmOrDeclineAction {
	final MissingRepositoryAction tab;
	final ClientConfig config;
	final OpenRepositoryPage2 page;
	final DialogParent owner;
	final RepositoryOpener2 opener;

	OpenPageCallback(RepositoryOpener2 repositoryOpener2, MissingRepositoryAction missingRepositoryAction, ClientConfig clientConfig, OpenRepositoryPage2 page2, DialogParent owner2) {
		super();
		opener = repositoryOpener2;
		tab = missingRepositoryAction;
		config = clientConfig;
		page = page2;
		owner = owner2;
	}

	@Override
	protected void onConfirmed() {
		opener.finishOpen(tab, config, page, owner);
	}
}
