/*
 * Carries the result of the background planning in PullRequestIntegrator over to the UI thread.
 * runInEdt builds the integrate dialog from the planned values and shows it with an
 * IntegrationJob, which later runs the chosen integration.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IntegrationAction implements EdtResult {

    final boolean hasReviewRemotes;
    final String squashMessage;
    final MergeType strategy;
    final IntegrationStep integrator;
    final BranchName sourceBranch;
    final BranchName targetBranch;
    final Describable2 reviewRemote;
    final PullRequestIntegrator parent;

    IntegrationAction(
        PullRequestIntegrator parent,
        boolean hasReviewRemotes,
        String squashMessage,
        MergeType strategy,
        IntegrationStep integrator,
        BranchName sourceBranch,
        BranchName targetBranch,
        Describable2 reviewRemote
    ) {
        this.parent = parent;
        this.hasReviewRemotes = hasReviewRemotes;
        this.squashMessage = squashMessage;
        this.strategy = strategy;
        this.integrator = integrator;
        this.sourceBranch = sourceBranch;
        this.targetBranch = targetBranch;
        this.reviewRemote = reviewRemote;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        // this.parent is the integrator, while the method parameter parent is the dialog parent.
        // The boolean passed after squashMessage is true only when the configured strategy is
        // REBASE.
        PullRequestIntegrateDialog dialog = new PullRequestIntegrateDialog(
            this.parent.pullRequest, this.parent.parent, hasReviewRemotes, squashMessage, strategy == MergeType.REBASE,
            this.parent.logger, this.parent.host.getStorage().getStore(),
            this.parent.host.getStorage().getStatusSource(), parent, this.parent.repository);
        dialog.show(new IntegrationJob(this, parent, dialog));
    }

}
