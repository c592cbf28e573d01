/*
 * Node action that queues an AddTagAction runner on the context's task queue. canRun requires both
 * the details and the pathed head to be present. run builds the runner from the repository
 * snapshot, the context, the queue, the pathed head and the stored window state provider.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AddTagToCommitAction extends ProjectActionBase {

	private final ViewActionContext	context;
	private final WindowStateProvider		revision;


	public AddTagToCommitAction(@NotNull final RepositoryNode node, @NotNull final ViewActionContext context,
								@NotNull final WindowStateProvider revision) {
		super(node);
		this.context = context;
		this.revision = revision;
		register();
	}


	/**
	 * Both lookups pass false, and a null from either one makes the action not applicable.
	 */
	protected boolean canRun(@NotNull RepositoryNode node) {
		if (node.getDetails(false) == null) {
			return false;
		}
		Pathed head = node.getPathed(false);
		if (head == null) {
			return false;
		}
		return true;
	}


	protected void run(@NotNull RepositoryNode node) {
		GitRepoSnapshot repo = node.getHead();
		// This lookup passes true, unlike the checks in canRun.
		Pathed head = node.getPathed(true);

		TaskQueue taskQueue = context.getTaskQueue();
		taskQueue.setRunner(new AddTagAction(repo, context, taskQueue, head, revision));
	}


	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		return canRun((RepositoryNode)selectable);
	}


	@Override
	protected void performOn(@NotNull Object selectable) {
		run((RepositoryNode)selectable);
	}
}
