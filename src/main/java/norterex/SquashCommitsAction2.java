/*
 * Ref-filter action titled "Squash Commits" that passes both acceptance and execution of a
 * RefSelection to a SquashCommitsHelper. The helper gets this action as owner, a
 * BitbucketPushHandler built from the page source and task queue, author inclusion set to true,
 * and the stash settings provider and dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SquashCommitsAction2 extends RefFilterHandler {

	private final SquashCommand delegate;


	public SquashCommitsAction2(@NotNull final RepositoryNode selectable,
								@NotNull final ViewActionContext context,
								@NotNull final CommandCallback3 finishedListener,
								@NotNull final PushedCommitGuard pushGuard,
								@NotNull final PageSource pageSource,
								@NotNull final WindowStateProvider revision,
								@NotNull final DateFormatSource dateFormatSource,
								@NotNull final StashSettingsProvider repository,
								@NotNull final DialogParent result) {
		super("Squash Commits", selectable, context, pushGuard);

		// The helper is built after super, so the context and push guard are already handed to the
		// base class.
		delegate = new SquashCommitsHelper(this, context, finishedListener,
										   new BitbucketPushHandler(pageSource, context.getTaskQueue()),
										   revision, dateFormatSource, /*includeAuthor=*/ true,
										   repository, result);

		setActionId(ActionIds.squashCommits);
		// The displayed name gets an ellipsis appended, while the base class was given the plain
		// title.
		setName(DialogStrings.appendEllipsis("Squash Commits"));
	}


	@Override
	protected boolean accepts(@NotNull RefSelection refNode) {
		return delegate.canExecute(refNode);
	}


	@Override
	protected void apply(@NotNull RefSelection refs) {
		delegate.execute(refs);
	}
}
