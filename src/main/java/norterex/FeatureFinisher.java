/*
 * Holds what is needed to finish a feature and starts that finish by handing a SessionFactory2
 * runner to the executor's task queue. FinishFeatureTask reaches runFinish through
 * FinishFeatureHandler.finisher. Each instance creates its own messageHolder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeatureFinisher {

	final ValueHolder2 messageHolder;

	final PageSource gitFlow;
	final ViewProvider viewFactory;
	final WindowStateProvider settings;
	final ViewActionContext executor;


	/**
	 * Each null argument throws IllegalArgumentException naming its index, 0 to 3.
	 */
	public FeatureFinisher(@NotNull PageSource gitFlow, @NotNull ViewProvider viewFactory, @NotNull ViewActionContext executor, @NotNull WindowStateProvider settings) {

		if (gitFlow == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (viewFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (executor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}

		this.messageHolder = new ValueHolder2();

		this.gitFlow = gitFlow;
		this.viewFactory = viewFactory;
		this.executor = executor;
		this.settings = settings;
	}


	/**
	 * Does no work itself: it builds a SessionFactory2 from this finisher and the arguments and
	 * passes it to setRunner. remoteShell and featureName may be null, and FinishFeatureTask
	 * always passes null for featureName.
	 */
	public void runFinish(GitRepoSnapshot repository, BranchName currentBranch, @Nullable BranchName remoteShell, @Nullable String featureName) {

		executor.getTaskQueue().setRunner(new SessionFactory2(this, repository, currentBranch, remoteShell, featureName));
	}
}
