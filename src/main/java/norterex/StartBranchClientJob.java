/*
 * Client-side step of starting a branch. It opens a client environment for the snapshot, asks the
 * start action for the existing names and a suggested text, and checks the config for branches. It
 * then returns an EDT step that carries these results to the dialog.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class StartBranchClientJob implements ChangeListenerSet {
    final StartBranchSelectionTask owner;
    final GitRepoSnapshot branch;
    final GitFlowConfig ref;

    StartBranchClientJob(StartBranchSelectionTask owner, GitRepoSnapshot branch, GitFlowConfig ref) {
        this.owner = owner;
        this.branch = branch;
        this.ref = ref;
    }

    public EdtResult runInClient(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor monitor,
                                        @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) {
        Set allBranches;
        String completionText;

        // try-with-resources closes the environment before the EDT step is built; only the name
        // set and the text leave this block.
        try(ClientEnvironment environment = factory.createClientEnvironment(branch)) {
            ProviderChecker checker = new ProviderChecker(ref, environment);
            BlockSplit branches = owner.owner.execute(checker);
            // BlockSplit holds the name set first and the text second; SupportBranchStartAction
            // fills them from supportNames and nextSupportName.
            allBranches = (Set) branches.getFirst();
            completionText = (String) branches.getSecond();
        }

        // Computed from the config and the snapshot state after the environment has closed, and
        // passed on as forcePull.
        boolean forcePull = GitFlowConfig.hasBranches(ref, branch.getState());

        return new StartBranchEdtStep(this, allBranches, completionText, forcePull);
    }

    @Override
    public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor monitor,
                                @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) {
        // Generic entry point; the cast throws ClassCastException unless the factory is an
        // EnvironmentFactory.
        return runInClient((EnvironmentFactory) factory, monitor, cancelToken, dialogParent);
    }
}
