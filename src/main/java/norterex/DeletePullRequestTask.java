/*
 * Confirmation handler for the delete dialog: on confirm it reads the comment choice and queues a
 * DeletePullRequestJob titled Delete Pull Request.
 */
package norterex;

class DeletePullRequestTask extends ConfirmOrDeclineAction {

    final DeletePullRequestDialog dialog;
    final DialogParent dialogParent;
    final DeletePullRequestAction action;

    DeletePullRequestTask(DeletePullRequestAction action, DeletePullRequestDialog dialog, DialogParent monitor) {
        this.action = action;
        this.dialog = dialog;
        this.dialogParent = monitor;
    }

    @Override
    protected void onConfirmed() {
        // Read here, after the dialog stored it in onAffirmation, and frozen into the job.
        boolean deleteComments = this.dialog.shouldDeleteComments();
        BaseOutputSource title = new BaseOutputSource("Delete Pull Request");
        this.action.context.getTaskQueue().execute(new DeletePullRequestJob(this, this.action.repository, this.dialogParent, deleteComments), title);
    }
}
