/*
 * Runs once the drop dialog is confirmed: queues a RemoveBranchOperation for the pull request's
 * ref, with output titled Drop and the third label.
 */
package norterex;

class DropConfirmHandler extends ConfirmOrDeclineAction {

    final BranchName branch;
    final DropLocalDataAction action;

    DropConfirmHandler(DropLocalDataAction action, BranchName branch) {
        this.action = action;
        this.branch = branch;
    }

    @Override
    protected void onConfirmed() {
        action.context.getTaskQueue().execute(new RemoveBranchOperation(action.repository, branch),
                new BaseOutputSource("Drop " + action.labels.getThird()));
    }

}
