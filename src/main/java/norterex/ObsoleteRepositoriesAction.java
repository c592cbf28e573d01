/*
 * Removes repositories whose directories no longer exist from the repository view, holding the
 * manager's write lock throughout and releasing it in finally. When no such repository is found, a
 * tooltip says so instead.
 */
package norterex;

import java.util.Set;

public class ObsoleteRepositoriesAction
	extends UiAction
{
	private final RepositoryTreeView repositoryView;
	private final ClientContext repositoryManager;

	public ObsoleteRepositoriesAction(RepositoryTreeView repositoryView, ClientContext repositoryManager)
	{
		this.repositoryView = repositoryView;
		this.repositoryManager = repositoryManager;
	}

	@Override
	protected void executeAction()
	{
		repositoryManager.writeLock();
		try
		{
			final Set<Repository> repositories = repositoryManager.getRepositories();
			// Keeps only entries whose absolute directory is not an existing directory.
			repositories.removeIf(repository -> repository.getAbsoluteDirectory().isDirectory());

			if (repositories.isEmpty())
			{
				new PopupMessage().showTooltip(
					"There are no obsolete repositories.",
					PopupPlacement.TOP_HALF,
					false,
					repositoryView.getControl(),
					Runnables.EMPTY);
			}
			else
			{
				repositoryView.removeItems(repositories);
			}
		}
		finally
		{
			repositoryManager.writeUnlock();
		}
	}
}
