/*
 * Repository action behind the finish-feature command. canExecute allows it only when the head
 * repository has a config from getSubmodules and its getLink branch is a feature branch. execute
 * schedules a FinishFeatureTask over the expanded paths, and that task later reaches the
 * FeatureFinisher through the package-visible finisher field.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FinishFeatureHandler extends RepositoryAction {

	final FeatureFinisher finisher;
	private final RepositoryContext callback;


	public FinishFeatureHandler(@NotNull ViewActionContext context, @NotNull RepositoryContext callback, FeatureFinisher owner) {

		super(context);

		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (callback == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		this.finisher = owner;
		this.callback = callback;
	}


	/**
	 * Each missing piece (no head, no config or no current branch) returns false instead of
	 * raising an error.
	 */
	@Override
	public boolean canExecute(@NotNull RepoView repoView) {

		if (repoView == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		GitRepoSnapshot repository = repoView.getHead();

		if (repository == null) {
			return false;
		}

		GitFlowConfig gitFlow = repository.getSubmodules();
		
		if (gitFlow == null) {
			return false;
		}
		
		BranchName currentBranch = repository.getLink();
		
		if (currentBranch == null) {
			return false;
		}
		
		return gitFlow.isFeatureBranch(currentBranch);
	}


	@Override
	public void execute(@NotNull RepoView repoView) {

		if (repoView == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// context is inherited from RepositoryAction. The task is only scheduled here, so the
		// finish happens later, inside the task.
		new FinishFeatureTask(this, repoView.getExpandedPaths(), context, callback).schedule();
	}
}
