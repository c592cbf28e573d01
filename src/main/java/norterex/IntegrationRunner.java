/*
 * Background task that performs the integration once the dialog is confirmed. It first runs the
 * planned IntegrationStep, which checks out, creates or fast-forwards the target branch. It then
 * reads the user's choices from the dialog and hands them, together with the planned branches and
 * review remote, to PullRequestService.mergePullRequest.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IntegrationRunner extends BaseReviewTask {

    final IntegrationJob outer;

    IntegrationRunner(
        IntegrationJob outer,
        GitRepoSnapshot repository,
        DialogParent progress
    ) {
        super(repository, progress);
        this.outer = outer;
    }

    @Override
    protected void runReview(
        @NotNull ClientEnvironment environment,
        @NotNull PersonInfo person,
        @NotNull OutputLineSink outputSink,
        @NotNull PathChangeListener changeListener,
        @NotNull ProgressMonitor monitor,
        @NotNull CancelToken cancel,
        @NotNull DialogParent parent
    ) throws NorteRexException {

        CommandListener options = outputSink.getOutputMode();

        // Runs before the merge, so the merge starts from the branch the step prepared. If the
        // step throws, the merge is never attempted.
        outer.parent.integrator.run(options, environment, cancel);

        boolean rebaseMode = outer.dialog.isRebaseSelected();
        boolean squashMode = outer.dialog.isSquashSelected();

        PullRequestMergeMode mergeMode;

        // Rebase wins over squash: when both are selected the mode is REBASE. The commit message
        // is read only in SQUASH mode; otherwise null is passed.
        if (rebaseMode) {
            mergeMode = PullRequestMergeMode.REBASE;
        } else {
            mergeMode = squashMode ? PullRequestMergeMode.SQUASH : PullRequestMergeMode.MERGE;
        }

        String message = mergeMode != PullRequestMergeMode.SQUASH ? null : outer.dialog.getCommitMessage();
        boolean push = outer.dialog.isPushSelected();
        boolean deleteBranch = outer.dialog.isDeleteBranchSelected();

        new PullRequestService(environment).mergePullRequest(
            outer.parent.parent.pullRequest, person, mergeMode, message, outer.parent.sourceBranch,
            outer.parent.targetBranch, push, outer.parent.reviewRemote, deleteBranch, environment, options, monitor, cancel);
    }

}
