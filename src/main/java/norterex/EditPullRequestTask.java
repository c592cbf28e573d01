/*
 * Confirmation handler for the edit dialog: on confirm it queues an EditPullRequestJob titled Edit
 * Pull Request on the action's task queue.
 */
package norterex;

class EditPullRequestTask extends ConfirmOrDeclineAction {
    final DialogParent dialogParent;
    final EditPullRequestDialog dialog;
    final EditPullRequestCallback callback;

    EditPullRequestTask(EditPullRequestCallback callback, DialogParent monitor, EditPullRequestDialog dialog) {
        this.callback = callback;
        this.dialogParent = monitor;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        BaseOutputSource title = new BaseOutputSource("Edit Pull Request");
        this.callback.action.context.getTaskQueue().execute(new EditPullRequestJob(this, this.callback.action.repository, this.dialogParent), title);
    }
}
