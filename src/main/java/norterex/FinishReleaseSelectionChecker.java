/*
 * Checks a set of repositories and, when the first one's head is on a release branch according to
 * its git-flow config, opens the finish dialog for it.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FinishReleaseSelectionChecker extends OperationApplicability {

    final FinishReleaseHandler owner;

    FinishReleaseSelectionChecker(final FinishReleaseHandler owner, final Set set,
                                  final ViewActionContext context, final RepositoryContext dispatcher) {
        super(set, context, dispatcher);
        this.owner = owner;
    }

    @Override
    protected boolean isApplicable(@NotNull final Set set) {
        // Only the first element is used, and it must be a GitRepoSnapshot; an empty set would
        // make next() throw NoSuchElementException.
        final GitRepoSnapshot repository = (GitRepoSnapshot) set.iterator().next();
        final BranchName branch = repository.getLink();
        if (branch == null) {
            return false;
        }
        final GitFlowConfig config = repository.getSubmodules();
        if (config == null || !config.isReleaseBranch(branch)) {
            return false;
        }

        owner.startFinish(repository, branch, null);

        return true;
    }
}
