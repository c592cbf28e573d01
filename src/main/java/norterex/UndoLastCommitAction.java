/*
 * Starts undoing the last commit from a repository view: it is enabled only when the view has a
 * head snapshot, and after the repository and head checks pass it hands an UndoLastCommitHandler
 * to the task queue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class UndoLastCommitAction extends RepositoryAction {
	private final RepositoryActionContext pluginContext;

	public UndoLastCommitAction(
		RepositoryActionContext pluginContext,
		ViewActionContext context) {

		super(context);
		this.pluginContext = pluginContext;
	}

	@Override
	public boolean canExecute(@NotNull RepoView view) {
		return view.getHead() != null;
	}

	@Override
	public void execute(@NotNull RepoView view) {
		GitRepoSnapshot repository = Assertions.checkNotNull(view.getHead());
		if (!checkRepositoryAndHead(repository, UndoCommitTexts.name(), context.getDialogParent()))
			return;

		context.getTaskQueue().setRunner(new UndoLastCommitHandler(
			pluginContext, repository, context));
	}
}
