/*
 * Runs the merge method chosen in the merge dialog once the user confirms it. SERVER merges on the
 * server with the dialog's commit message, CLOSE closes the request with a fixed note, and LOCAL
 * checks the request out. Each operation goes to the owning action's task queue with the same
 * output source.
 */
package norterex;

class MergeRequestDispatch extends ConfirmOrDeclineAction {

    final MergeRequestMergeAction parent;
    final MergeRequestMergeDialog dialog;
    final DialogParent context;
    final BaseOutputSource task;

    MergeRequestDispatch(MergeRequestMergeAction action, MergeRequestMergeDialog mergeDialog, DialogParent dialogParent, BaseOutputSource outputSource) {
        parent = action;
        dialog = mergeDialog;
        context = dialogParent;
        task = outputSource;
    }

    @Override
    protected void onConfirmed() {
        MergeMethod value = dialog.getMergeTarget();
        if (value == MergeMethod.SERVER) {
            String commitMessage = dialog.getCommitMessage();
            // The pull request's commit becomes the source commit of the server-side merge.
            GitLabMergeOperation operation = new GitLabMergeOperation(parent.repository, parent.pullRequest.getCommit(), parent.client, commitMessage, parent.store, parent.config, parent.listener, context);
            parent.taskQueue.getTaskQueue().execute(operation, task);
        } else if (value == MergeMethod.CLOSE) {
            MergeRequestTask closeTask = new MergeRequestTask(parent.repository, "Thanks. This merge request has been integrated manually.", parent.config);
            parent.taskQueue.getTaskQueue().execute(new MergeOperation4(parent.client, parent.repository.getMergeRequest().getCommitRef().getProvider(), closeTask, parent.store, context), task);
        } else {
            // Any value other than SERVER or CLOSE must be LOCAL; the assertion enforces that.
            Assertions.check(value == MergeMethod.LOCAL);
            CheckoutPullRequestAction checkoutAction = new CheckoutPullRequestAction(parent.repository.getMergeRequest(), parent.client, MergeRequestTerms.GITLAB);
            parent.taskQueue.getTaskQueue().execute(checkoutAction, task);
        }
    }
}
