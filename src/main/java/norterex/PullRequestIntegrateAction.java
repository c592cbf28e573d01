/*
 * UI action that loads a pull request's entry in the background and hands it to
 * CommentLoadRunnable together with this action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PullRequestIntegrateAction
		extends UiAction {

	final String label;
	final RepoHandle pullRequest;
	final GitRepoSnapshot environmentSpec;

	final ViewActionContext serviceProvider;
	final ReviewContext context;

	public PullRequestIntegrateAction(@NotNull final String name, @NotNull final String label, @NotNull final RepoHandle pullRequest,
			@NotNull final GitRepoSnapshot repositoryKnownEnvironmentSpec, @NotNull final ViewActionContext serviceProvider, @NotNull final ReviewContext context) {
		this.label = label;
		this.pullRequest = pullRequest;
		this.environmentSpec = repositoryKnownEnvironmentSpec;
		this.serviceProvider = serviceProvider;
		this.context = context;

		// An ellipsis is appended to the displayed name.
		setName(DialogStrings.appendEllipsis(name));
	}

	@Override
	protected void executeAction() {
		// The runner opens a client environment for the stored snapshot and looks up the entry
		// with findOwnComment. Try-with-resources closes the environment before the entry goes to
		// CommentLoadRunnable.
		serviceProvider.getTaskQueue().setRunner((clientEnvironmentFactory, progressMonitor, cancelToken, operationResultListener) -> {
			final PullRequestEntry entry;
			try (final ClientEnvironment clientEnvironment = clientEnvironmentFactory.createClientEnvironment(environmentSpec)) {
				entry = new PullRequestService(clientEnvironment).findOwnComment(pullRequest);
			}

			return new CommentLoadRunnable(this, entry);
		});
	}

}
