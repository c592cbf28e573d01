/*
 * Concrete commit operation labelled with the apply-stash name. Its operation passes the selected
 * head to applyStash, and the fallback filter is an ApplyStashSelectorAction built from the same
 * context and node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import static norterex.StashOperations.applyStash;

final class ApplyStashCommitOperation extends AbstractCommitOperation {

	private final Settings				action;


	public ApplyStashCommitOperation(@NotNull final RepositoryNode node,
								@NotNull final Settings action,
								@NotNull final ViewActionContext context,
								@NotNull final BranchCallback listener) {
		// Uses ApplyStashSelectorAction for cases with no selected stash head.
		super(StashTexts.applyStashName(), new ApplyStashSelectorAction(context, node), node, context, listener);
		this.action = action;
	}


	@Override
	protected void performOperation(@NotNull final TextSource2 selected, @NotNull final String name,
										 @NotNull final GitRepoSnapshot repo, @NotNull final TaskQueue taskQueue,
										 @NotNull final DialogParent dialogContext) {
		// applyStash gets the boolean false and the Settings stored at construction.
		applyStash(selected, repo, false, action, taskQueue, dialogContext);
	}
}
