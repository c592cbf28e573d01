/*
 * Supplies the log panel's current repository view, taken as the selection model's mode; getObject
 * returns the same value, and both methods throw IllegalStateException when it is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryViewProvider implements ObjectSupplier
{
	final LogPanel owner;

	RepositoryViewProvider(LogPanel panel) {
		this.owner = panel;
	}

	@NotNull
	public RepoSnapshot getRepositoryView()
	{
		RepoSnapshot snapshot = owner.selectionModel.getMode();
		if (snapshot == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}


		return snapshot;
	}

	@Override
	@NotNull
	public Object getObject()
	{
		final RepoSnapshot repositoryView = getRepositoryView();
		if (repositoryView == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return repositoryView;
	}
}
