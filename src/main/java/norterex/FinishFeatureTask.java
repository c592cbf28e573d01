/*
 * Applicability step of finishing a feature: it takes the first resolved repository and, if that
 * repository has a current branch, starts the finish through the handler's FeatureFinisher with
 * the repository's upstream and no feature name.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FinishFeatureTask extends OperationApplicability {

	final FinishFeatureHandler parent;


	FinishFeatureTask(FinishFeatureHandler container, Set<GitRepoSnapshot> paths, ViewActionContext context, RepositoryContext callback) {

		super(paths, context, callback);
		this.parent = container;
	}


	@Override
	protected boolean isApplicable(@NotNull Set<GitRepoSnapshot> repositories) {

		if (repositories == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// Only the first repository is used; an empty set makes next() throw
		// NoSuchElementException.
		GitRepoSnapshot repo = repositories.iterator().next();
		BranchName currentBranch = repo.getLink();

		if (currentBranch == null) {
			return false;
		}

		parent.finisher.runFinish(repo, currentBranch, repo.getUpstream(), null);

		return true;
	}
}
