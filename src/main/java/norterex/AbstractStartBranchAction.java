/*
 * Base for actions that start a branch: canExecute needs a head snapshot with a GitFlowConfig,
 * isVisible defers to the subclass's selection test, and execute schedules a
 * StartBranchSelectionTask. That task, its client job, the EDT step and the notifier reach back
 * through their owner fields. They call execute(checker) to get existing names and a suggested
 * text, createAction to build the dialog, and refresh() for the output label once the user
 * confirms. context11 and settings are handed unchanged to every dialog createAction builds.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

abstract class AbstractStartBranchAction extends RepositoryAction {
    private final RepositoryContext repository;
    private final boolean allowRemote;

    final WindowStateProvider settings;
    /**
     * Created once per action instance and passed as the owner argument to each dialog, so dialogs
     * from repeated runs of this action share it.
     */
    final ValueHolder2 context11;

    protected abstract boolean acceptsSelection(BranchSelectionState selection);

    protected abstract String refresh();

    protected abstract BlockSplit execute(ProviderChecker checker);

    protected abstract AbstractStartDialog createAction(Set set, ValueHolder2 owner,
            String fetchLabelId, GitFlowConfig submodules, boolean forcePull,
            WindowStateProvider repositoryState, DialogParent parent);

    protected AbstractStartBranchAction(ViewActionContext context, RepositoryContext repository,
                                        WindowStateProvider settings, boolean allowRemote) {
        super(context);
        context11 = new ValueHolder2();
        this.repository = repository;
        this.settings = settings;
        this.allowRemote = allowRemote;
    }

    @Override
    public boolean canExecute(@NotNull RepoView repoView) {
        GitRepoSnapshot repository = repoView.getHead();
        if (repository == null)
            return false;

        GitFlowConfig submodules = repository.getSubmodules();
        if (submodules == null)
            return false;

        // With allowRemote false, an incomplete config disables the action; with true the check is
        // skipped. Example: isIncomplete() true and allowRemote false gives false.
        return allowRemote || !submodules.isIncomplete();
    }

    @Override
    public boolean isVisible(@NotNull RepoView repoView) {
        return acceptsSelection(repoView.getBranchSelection());
    }

    @Override
    public void execute(@NotNull RepoView repoView) {
        // Only schedules the task; the applicability check and everything after it run from
        // StartBranchSelectionTask.isApplicable.
        StartBranchSelectionTask applicability = new StartBranchSelectionTask(
                this, repoView.getExpandedPaths(), context, repository);
        applicability.schedule();
    }
}
