/*
 * Repository action that is enabled only while the repository has a head and the choice model
 * allows rebase. Performing it updates the pull requests in a background runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullRequestIntegrateState
		extends ProjectActionBase<RepositoryNode> {

	private final ViewActionContext context;
	private final IntegrateChoiceModel choiceModel;

	public PullRequestIntegrateState(@NotNull final RepositoryNode repository, @NotNull final ViewActionContext context, @NotNull final IntegrateChoiceModel runner) {
		super(repository);
		this.context = context;
		this.choiceModel = runner;

		// Enablement is checked again on the UI thread whenever the rebase flag changes; the
		// listener is installed before register() is called.
		choiceModel.addRebaseListener(changedModel -> UiThread.syncExec(this::refreshEnabled));

		register();
	}

	@Override
	protected boolean isApplicableTo(@NotNull final RepositoryNode repository) {
		return (repository.getHead() != null) && choiceModel.isRebaseAllowed();
	}

	protected void performOn(@NotNull final RepositoryNode repository) {
		// The client environment is created from the head and is closed when the update finishes
		// or fails. The runner returns null.
		context.getTaskQueue().setRunner((clientEnvironmentFactory, progressMonitor, cancelToken, operationResultListener) -> {
			try (final ClientEnvironment clientEnvironment = clientEnvironmentFactory.createClientEnvironment(repository.getHead())) {
				final PullRequestService pullRequestClient = new PullRequestService(clientEnvironment);
				pullRequestClient.updatePullRequests();
			}

			return null;
		});
	}

}
