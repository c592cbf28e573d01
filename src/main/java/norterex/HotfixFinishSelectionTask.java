/*
 * Resolves the repository when the branch list lacks focus and opens the hotfix finish dialog for
 * its checked-out branch.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class HotfixFinishSelectionTask extends OperationApplicability
{
    final HotfixFinishCommand owner;

    HotfixFinishSelectionTask(HotfixFinishCommand owner, Set expandedPaths, ViewActionContext context, RepositoryContext serviceLocator)
    {
        super(expandedPaths, context, serviceLocator);
        this.owner = owner;
    }

    @Override
    protected boolean isApplicable(@NotNull Set selection)
    {
        // Only the first entry is used; the set is assumed non-empty and to hold GitRepoSnapshot
        // values.
        GitRepoSnapshot repository = (GitRepoSnapshot) selection.iterator().next();
        BranchName branchName = repository.getLink();
        if (branchName == null)
        {
            return false;
        }

        // The dialog opens as a side effect of the applicability check; a repository without a
        // current branch gets none.
        owner.startFinish(repository, branchName, null);

        return true;
    }
}
