/*
 * Prepares the integrate-develop step as a command run. It opens a client environment for the
 * snapshot, loads the git-flow config and the NorteRexConfig, and checks whether the base branch
 * can be rebased against develop. It then resolves the merge type for base and target and returns
 * an OperationResult that opens the dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReleaseOperation implements CommandRunner2<EnvironmentFactory> {
    final IntegrateDevelopCommand parent;
    final GitRepoSnapshot commit;
    final BranchName baseBranch;
    final BranchName targetBranch;
    final String title;

    ReleaseOperation(final IntegrateDevelopCommand parent, final GitRepoSnapshot commit, final BranchName baseBranch,
                     final BranchName targetBranch, final String title) {
        this.parent = parent;
        this.commit = commit;
        this.baseBranch = baseBranch;
        this.targetBranch = targetBranch;
        this.title = title;
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull final EnvironmentFactory environments,
                                @NotNull final ProgressMonitor progress,
                                @NotNull final CancelToken canceller,
                                @NotNull final DialogParent window) throws NorteRexException {
        // The environment is closed when run leaves, whether by return or by exception, so all
        // work that needs it happens inside this block.
        try(ClientEnvironment env = environments.createClientEnvironment(commit)) {
            final GitFlowConfig repo = GitFlowConfig.loadRequired(env.getGitRepo(), env.getCredentialsProvider());
            final NorteRexConfig factory = NorteRexConfig.open(commit.getDirectory(), env.getGitCommand().getFs());

            // The message from this check goes to the dialog unchanged.
            String message = RebaseActions.checkRebasable(baseBranch, repo.getDevelopRef(), env, parent.project.getConfigAccess(), canceller);

            final MergeType operation = factory.resolveRebaseMode(baseBranch, targetBranch);
            return new OperationResult(this, repo, message, operation);
        }
    }
}
