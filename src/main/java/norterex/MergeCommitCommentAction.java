/*
 * Adds a comment to a pull request from a merge commit: perform finds the pull request event
 * stored for this action's source and posts the text through the Stash client, or fails if there
 * is none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeCommitCommentAction extends AbstractBitbucketAction {

	private final TextSource2 repository;
	private final VersionRef path;
	private final String text;
	private final PullRequestProvider resolver;

	
	public MergeCommitCommentAction(@NotNull TextSource2 repository, @Nullable VersionRef path,
																	@NotNull String message, PullRequestProvider resolver, ServiceContext serviceContext) {

		super(serviceContext);

		this.repository = repository;

		this.path = path;
		this.text = message;

		this.resolver = resolver;
	}

	
	@Override
	protected void perform(@NotNull RepositoryRoot repository, @NotNull StashClient environment,
										@NotNull ClientEnvironment account, @NotNull OutputLineSink changeContext,
										@NotNull PathChangeListener changes, @NotNull ObjectConsumer target,
										@NotNull ProgressMonitor monitor, @NotNull CancelToken listener,
										@NotNull DialogParent parent) throws NorteRexException {

		// Looks up the context for this repository root, then the item stored for this action's
		// source; a null result is treated as a plain commit.
		MappedContext ctx = (MappedContext) resolver.getEntry(repository);
		PullRequestChangeEvent details = (PullRequestChangeEvent) MappedContext.findItem(this.repository, ctx);

		if (details == null) {

			String message = "Can't add comment to plain commit.";
			String detail = "You have to fetch a pull request first, select the resulting merge commit and add comments there.";

			throw new NorteRexException(message, detail);
		}

		// The path may be null and is passed on unchanged; the target pull request comes from the
		// event's details.
		environment.createComment(text, path, details.getDetails());
	}

}
