/*
 * Confirmation handler for the create dialog, holding what the job needs beyond the dialog's own
 * values. When the user confirms, it reads the target branch, message and assignees from the
 * dialog and queues a CreatePullRequestJob under the output title Create Pull Request. The job
 * later reads reviewHolder and branch back from this object.
 */
package norterex;

import java.util.List;

final class CreatePullRequestTask extends ConfirmOrDeclineAction {

    final PullRequestCreateDialog operation;
    final ViewActionContext context;
    final GitRepoSnapshot repository;
    final DialogParent dialogParent;
    /**
     * Same array the create runner fills; the remote it stores in slot 0 is seen here by
     * reference.
     */
    final Describable2[] reviewHolder;
    final BranchName branch;

    CreatePullRequestTask(PullRequestCreateDialog operation, ViewActionContext context, GitRepoSnapshot repository, DialogParent monitor, Describable2[] reviewHolder, BranchName branch) {
        this.operation = operation;
        this.context = context;
        this.repository = repository;
        this.dialogParent = monitor;
        this.reviewHolder = reviewHolder;
        this.branch = branch;
    }

    /**
     * Values are read at confirmation and frozen into the job.
     */
    @Override
    protected void onConfirmed() {
        BranchName targetBranch = this.operation.getTargetBranch();
        // The description text is the message entered in the dialog.
        String description = this.operation.getMessage();
        List assignees = this.operation.getAssignees();
        this.context.getTaskQueue().execute(new CreatePullRequestJob(this, this.repository, this.dialogParent, targetBranch, description, assignees), new BaseOutputSource("Create Pull Request"));
    }
}
