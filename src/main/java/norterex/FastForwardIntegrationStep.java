/*
 * Integration step for a local target branch that already exists. It checks out that branch and
 * then, if planning chose to, fast-forward merges the remote target into it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FastForwardIntegrationStep implements IntegrationStep {

    final BranchName localBranch;
    final boolean fastForward;
    final BranchName remoteBranch;
    final PullRequestIntegrator parent;

    FastForwardIntegrationStep(
        PullRequestIntegrator parent,
        BranchName localBranch,
        boolean fastForward,
        BranchName remoteBranch
    ) {
        this.parent = parent;
        this.localBranch = localBranch;
        this.fastForward = fastForward;
        this.remoteBranch = remoteBranch;
    }

    @Override
    public void run(@NotNull CommandListener options, @NotNull ClientEnvironment environment, @NotNull CancelToken cancel) throws NorteRexException {

        PullRequestIntegrator.checkout(localBranch, options, environment);

        // Set only when the user picked the fast-forward option. The merge runs after the
        // checkout, so it applies to localBranch.
        if (fastForward) {
            MergeCommand3 command = environment.getGitMergeCommand();
            command.mergeFastForward(remoteBranch, options);
        }
    }

}
