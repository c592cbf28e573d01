/*
 * Dialog that lists a hosting provider's repositories in a filterable table and lets the user pick
 * one. Opening it starts a RepositoryListLoader on the executor, which later fills the table
 * through setRepositories or closes the page with openShell. Select stays disabled until exactly
 * one row is selected. Affirming stores that row so getServer can return its server.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RepositoryPage extends ConfirmDialog {

	private final HostingProviders hostingProvider;
	private final TaskContext executor;
	private final Configuration credentials;
	private final RevisionOperations providerFactory;
	private final SettingsLookup preferences;
	AcceleratorTable repoTable;
	private ServerSelection selectedServer;

	public RepositoryPage(@NotNull RevisionOperations providerFactory, @NotNull Configuration credentials, @NotNull HostingProviders hostingProvider, @NotNull RangeLookup preferences, @NotNull TaskContext executor, @NotNull DialogParent parent) {
		super(268437616, parent);
		if (providerFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (credentials == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (hostingProvider == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (preferences == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (executor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else {
			this.credentials = credentials;
			this.hostingProvider = hostingProvider;
			this.executor = executor;
			this.providerFactory = providerFactory;
			this.preferences = preferences;
			// The settings key is hostingProvider.<name>.repository; for example, a provider named
			// x gives hostingProvider.x.repository.
			this.setTitle(providerFactory.getLabel(true) + " Projects");
			this.affirmativeAction().setName("Select");
			// Stays disabled until RepositorySelectionListener sees exactly one selected row.
			this.affirmativeAction().setEnabledByUser(false);
			this.setSettings("hostingProvider." + providerFactory.getName() + ".repository", preferences);
		}
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.repoTable = new AcceleratorTable(true, parent);
			// Columns from the selection's first collection are added with the one-argument
			// addColumn, and those from its second with addColumn(item, false).
			AttributeResult selection = this.providerFactory.getSelection();
			Iterator iterator = ((Collection) selection.getFirst()).iterator();

			while (iterator.hasNext()) {
				TableModel item = (TableModel) iterator.next();
				this.repoTable.addColumn(item);
			}

			iterator = ((Collection) selection.getSecond()).iterator();

			while (iterator.hasNext()) {
				TableModel item = (TableModel) iterator.next();
				this.repoTable.addColumn(item, false);
			}

			this.repoTable.enableCheck();
			// The stored selection is looked up under a key that also holds the selection's key
			// suffix. They must be set before setPreferredSize builds the table.
			this.repoTable.setColumnSettings(this.preferences.getSettings("hostingProvider." + this.providerFactory.getName() + ".repository." + selection.getThird()));
			this.repoTable.setPreferredSize(5, 350);
			this.repoTable.addSelectionListener(new RepositorySelectionListener(this));
			this.repoTable.addActivationHandler(this.affirmativeAction());
			// Filtering matches typed text against each row's ServerSelection label.
			this.repoTable.applyAction(new RepositoryTableAdapter(this, false));
			Control control = this.repoTable.getControl();
			if (control == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return control;
			}
		}
	}

	@Override
	protected void onOpened() {
		super.onOpened();
		// The loader is started from a later UI event and then runs on the executor, keeping the
		// network fetch off the UI thread.
		UiThread.asyncExecUnless(() ->
		{
			this.executor.execute(new RepositoryListLoader(this.credentials, this.hostingProvider, this, this.providerFactory, this.executor, this.getOwner()));
		}, this);
	}

	@Override
	protected void onAffirmation() {
		// The selected row must be a non-null ServerSelection, and it is stored before the base
		// affirmation runs.
		this.selectedServer = (ServerSelection) Assertions.checkNotNull(this.repoTable.getSelectedRow());
		super.onAffirmation();
	}

	/**
	 * Valid only after affirmation; before that, selectedServer is null.
	 */
	public RemoteLocation getServer() {
		return this.selectedServer.getServer();
	}

	public void setRepositories(List repositories) {
		// Must be called on the SWT thread. An empty list leaves no row selected, so Select stays
		// disabled.
		UiThread.checkSwtThread();
		this.repoTable.setRows(repositories);
		if (repositories.size() > 0) {
			this.repoTable.selectFirst();
		}

	}

	/**
	 * Closes the page with result -1 unless it is already disposed. Used when no password is
	 * stored or when the retry dialog returns -1.
	 */
	public void openShell() {
		if (!this.isDisposed()) {
			this.close(-1);
		}
	}
}
