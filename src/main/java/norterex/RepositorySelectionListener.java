/*
 * Enables the page's Select action only while exactly one table row is selected; zero or several
 * rows disable it.
 */
package norterex;

class RepositorySelectionListener implements RowSelectionListener {

	final RepositoryPage page;

	RepositorySelectionListener(RepositoryPage page) {
		this.page = page;
	}

	@Override
	public void rowSelectionChanged() {
		this.page.affirmativeAction().setEnabledByUser(this.page.repoTable.getSelectionCount() == 1);
	}
}
