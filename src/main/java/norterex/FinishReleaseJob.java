/*
 * Confirmation callback for FinishReleaseDialog. Once the dialog is confirmed, it asks the dialog
 * for a FinishReleaseOperation built from the stored snapshot, config and branch, and queues it on
 * the handler's task queue with output titled "Finish Release".
 */
package norterex;

class FinishReleaseJob extends ConfirmOrDeclineAction {
    final FinishReleaseHandler owner;
    final FinishReleaseDialog dialog;

    final GitRepoSnapshot commit;
    final GitFlowConfig repository;
    final BranchName branch;

    FinishReleaseJob(final FinishReleaseHandler owner, final FinishReleaseDialog dialog,
                     final GitRepoSnapshot commit, final GitFlowConfig repository, final BranchName branch) {
        this.owner = owner;
        this.dialog = dialog;
        this.commit = commit;
        this.repository = repository;
        this.branch = branch;
    }

    @Override
    protected void onConfirmed() {
        final AbstractEnvironmentAction operation =
            dialog.createOperation(commit, repository, branch);
        owner.context.getTaskQueue().execute(operation, new BaseOutputSource("Finish Release"));
    }
}
