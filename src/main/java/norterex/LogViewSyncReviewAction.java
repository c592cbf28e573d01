/*
 * Repository-node action that is available whenever ChangeListener7 is applicable and, when
 * performed, applies it to the node's head snapshot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogViewSyncReviewAction extends ProjectActionBase
{
	private final ChangeListener7 model;

	public LogViewSyncReviewAction(@NotNull RepositoryNode node, ChangeListener7 model)
	{
		super(node);
		this.model = model;

		// Each model change re-checks availability synchronously on the UI thread; the call below
		// sets the initial state.
		model.process(unused -> UiThread.syncExec(this::contextChanged));

		register();
		contextChanged();
	}

	protected boolean isAvailable(@NotNull RepositoryNode node)
	{
		return model.isApplicable();
	}

	protected void perform(@NotNull RepositoryNode node)
	{
		GitRepoSnapshot repository = node.getHead();
		if (repository != null)
			model.apply(repository);
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object cw)
	{
		return this.isAvailable((RepositoryNode) cw);
	}
	@Override
	protected void performOn(@NotNull Object o)
	{
		this.perform((RepositoryNode) o);
	}
}
