/*
 * Single-repository task that switches git-flow off. It takes the config held by its
 * GitFlowSwitchOffTask, resets it through a ProviderChecker bound to the client environment, and
 * then notifies the result listener that the changeset changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SwitchOffAction extends SingleRepositoryTask {

	/**
	 * The config is read through this reference at execution time, not copied at construction.
	 */
	final GitFlowSwitchOffTask parentAction;


	SwitchOffAction(GitFlowSwitchOffTask parent, RepositoryRoot repository) {

		super(repository);
		this.parentAction = parent;
	}


	@Override
	@Nullable
	protected EdtResult executeOn(@NotNull Changeset changeSet, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputListener,
			@NotNull PathChangeListener resultListener, @NotNull ProgressMonitor progressListener, @NotNull CancelToken cancelToken) {

		// Each null argument throws IllegalArgumentException naming its index, 0 to 5.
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

		GitFlowConfig gitFlow = parentAction.config;
		// resetConfig runs before the change notification, so any exception from it skips the
		// notification.
		new ProviderChecker(gitFlow, environment).createChecker().resetConfig();
		resultListener.notifyChanged(changeSet, DepthLevel.EMPTY, true);

		return null;
	}
}
