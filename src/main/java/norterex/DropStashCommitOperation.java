/*
 * Concrete commit operation labelled with the drop-stash name, with a DropStashAction as the
 * fallback filter. When a head is selected, its operation asks confirmDrop to handle it.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

import static norterex.StashOperations.confirmDrop;

final class DropStashCommitOperation extends AbstractCommitOperation {

	public DropStashCommitOperation(@NotNull final RepositoryNode node,
								 @NotNull final ViewActionContext context,
								 @NotNull final BranchCallback listener) {
		super(StashTexts.dropStashName(), new DropStashAction(context), node, context, listener);
	}


	@Override
	protected void performOperation(@NotNull final TextSource2 selected, @NotNull final String name,
										 @NotNull final GitRepoSnapshot repo, @NotNull final TaskQueue taskQueue,
										 @NotNull final DialogParent dialogContext) {
		// The single head is wrapped in a one-element immutable list because confirmDrop takes a
		// list.
		confirmDrop(Collections.singletonList(selected), repo, taskQueue, dialogContext);
	}
}
