/*
 * Concrete commit operation whose operation renames the selected head through renameStash. A
 * RenameStashAction built from the same window state provider serves as the fallback filter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import static norterex.StashOperations.renameStash;

final class RenameStashCommitOperation extends AbstractCommitOperation {

	private final WindowStateProvider revision;


	public RenameStashCommitOperation(@NotNull final RepositoryNode node,
							 @NotNull final ViewActionContext context,
							 @NotNull final BranchCallback listener,
							 @NotNull final WindowStateProvider revision) {
		super(StashTexts.dropStashName(), new RenameStashAction(revision, context), node, context, listener);
		this.revision = revision;
	}


	@Override
	protected void performOperation(@NotNull final TextSource2 selected, @NotNull final String name,
										 @NotNull final GitRepoSnapshot repo, @NotNull final TaskQueue taskQueue,
										 @NotNull final DialogParent dialogContext) {
		// The name is the pending item's name as passed by run, so it is empty when the item has
		// none.
		renameStash(selected, repo, name, revision, taskQueue, dialogContext);
	}
}
