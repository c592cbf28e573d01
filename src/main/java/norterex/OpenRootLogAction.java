package norterex;

/**
 * Shows the log view for the repository of the node.
 */
final class OpenRootLogAction extends UiAction
{
	private final RepositoryNode node;
	private final FileOpenListener navigator;

	public OpenRootLogAction( RepositoryNode node, FileOpenListener navigator )
	{
		this.node = node;
		this.navigator = navigator;
	}

	@Override
	protected void executeAction()
	{
		final GitRepoSnapshot selectedRepo = node.getHead();
		// Uses the node's repository directory, so the node must have a repository.
		navigator.open( selectedRepo.getDirectory(), ViewTarget.log, true );
	}
}
