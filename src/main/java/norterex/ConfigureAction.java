/*
 * Runs a git-flow configuration as a single-repository task. GitFlowConfigureTask builds it with
 * the config read from its panel and queues it. executeOn then gives that config and the client
 * environment to a ProviderChecker, whose checker validates the repository, and finally notifies
 * the result listener that the changeset changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigureAction extends SingleRepositoryTask {

	final GitFlowConfig config;
	final GitFlowConfigureTask parentAction;


	ConfigureAction(GitFlowConfigureTask parentAction, RepositoryRoot repository, GitFlowConfig config) {

		super(repository);
		this.parentAction = parentAction;
		this.config = config;
	}


	/**
	 * If validateRepository throws, the exception propagates and the change notification below is
	 * skipped. The null return means the task produces no EdtResult.
	 */
	@Override
	@Nullable
	protected EdtResult executeOn(@NotNull Changeset changeSet, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputListener,
			@NotNull PathChangeListener resultListener, @NotNull ProgressMonitor progressListener, @NotNull CancelToken cancelToken) throws NorteRexException {

		// Each null argument is rejected with an IllegalArgumentException whose message carries
		// the parameter's index, from 0 to 5.
		if (changeSet == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (environment == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (outputListener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (resultListener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (progressListener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}
		if (cancelToken == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}

		// Validation uses the config captured at construction, not one re-read from the
		// repository.
		new ProviderChecker(config, environment).createChecker().validateRepository(outputListener.getOutputMode());
		resultListener.notifyChanged(changeSet, DepthLevel.EMPTY, true);

		return null;
	}

}
