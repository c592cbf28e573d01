/*
 * Applicability check scheduled by the start action. For the first selected snapshot that has a
 * git-flow config, it installs a StartBranchClientJob as the task queue's runner and reports true.
 * Without a config it reports false and installs nothing.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class StartBranchSelectionTask extends OperationApplicability {
    final AbstractStartBranchAction owner;

    StartBranchSelectionTask(AbstractStartBranchAction owner, Set pathSelection,
                             ViewActionContext context, RepositoryContext repository) {
        super(pathSelection, context, repository);
        this.owner = owner;
    }

    @Override
    protected boolean isApplicable(@NotNull Set pathSelection) {
        // Only the first selected entry is used, and it must be a GitRepoSnapshot. An empty selection
        // throws here.
        GitRepoSnapshot state = (GitRepoSnapshot)pathSelection.iterator().next();
        GitFlowConfig submodules = state.getSubmodules();
        if(submodules == null)
            return false;

        StartBranchClientJob queueState = new StartBranchClientJob(this, state, submodules);
        // The runner is set only on this applicable path, before true is returned.
        owner.context.getTaskQueue().setRunner(queueState);
        return true;
    }
}
