/*
 * Repository action that checks and performs a push of the selected refs through one
 * PushCommitsAction built in the constructor from the given contexts and suppression store. The
 * ref selection is read again on each check and each run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PushCheckAction extends ProjectActionBase<RepositoryNode>
{
	private final PushCommitsAction handler;

	public PushCheckAction(
			final @NotNull RepositoryNode repository,
			final @NotNull ViewActionContext actionContext,
			final @NotNull BugtrackerContext projectContext,
			final @NotNull TaskContext context,
			final @NotNull WindowStateProvider windowContext,
			final @NotNull SuppressionStore suppressionStore)
	{
		super(repository);

		handler=new PushCommitsAction(actionContext,projectContext,context,windowContext,suppressionStore);
		register();
	}


	protected boolean isApplicableTo(final @NotNull RepositoryNode repository)
	{
		return handler.canPush(repository.getRefSelection());
	}


	protected void performOn(final @NotNull RepositoryNode repository)
	{
		handler.push(repository.getRefSelection());
	}
}
