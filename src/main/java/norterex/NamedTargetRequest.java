/*
 * Bitbucket operation that merges one pull request when executed: it passes the item's pull
 * request and the optional name to the API's merge call, then hands the item's repository to the
 * consumer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NamedTargetRequest extends BitbucketOperation {

	private final PullRequestItem target;
	private final String name;

	public NamedTargetRequest(@NotNull PullRequestItem target, @Nullable String name, ServiceContext context) {
		super(context);
		this.target = target;
		this.name = name;
	}

	@Override
	protected void execute(@NotNull RepositoryRoot repository, @NotNull BitbucketRepositoryClient api, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent dialog) {
		// The name may be null and is passed through unchanged.
		api.mergePullRequest(target.getPullRequest(), name);
		// Runs only after mergePullRequest returns normally, so a merge that throws reports no
		// repository.
		consumer.consume(target.getRepository());
	}
}
