/*
 * Integration step that planIntegration builds when the local target branch does not resolve and
 * the user agreed to create it. run checks out the remote target branch and passes the local
 * target's title along with it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CreateTargetBranchStep implements IntegrationStep {

    final BranchName source;
    final BranchName target;
    final PullRequestIntegrator parent;

    CreateTargetBranchStep(
        PullRequestIntegrator parent,
        BranchName source,
        BranchName target
    ) {
        this.parent = parent;
        this.source = source;
        this.target = target;
    }

    @Override
    public void run(@NotNull CommandListener options, @NotNull ClientEnvironment environment, @NotNull CancelToken cancel) throws NorteRexException {
        environment.getGitCheckoutCommand().checkout(source, target.getTitle(), false, false, false, options, ProgressMonitor.NO_OP);
    }

}
