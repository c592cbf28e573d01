/*
 * Runs when the start dialog is confirmed: it queues the dialog's operation for the snapshot and
 * config on the action's task queue, labelled with the action's refresh() text.
 */
package norterex;

class StartBranchNotifier extends ConfirmOrDeclineAction {
    final StartBranchEdtStep owner;
    final AbstractStartDialog task;

    StartBranchNotifier(StartBranchEdtStep owner, AbstractStartDialog task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    protected void onConfirmed() {
        owner.parent.owner.owner.context.getTaskQueue().execute(
                task.createAction(owner.parent.branch, owner.parent.ref),
                new BaseOutputSource(owner.parent.owner.owner.refresh()));
    }
}
