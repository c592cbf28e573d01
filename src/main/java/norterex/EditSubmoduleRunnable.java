/*
 * Runs when the synchronize dialog is confirmed and queues a SubmoduleUpdateTask for the snapshot
 * and submodule chosen by SubmoduleSyncAction, using that action's context, repository and
 * callback.
 */
package norterex;

class EditSubmoduleRunnable extends ConfirmOrDeclineAction {
    final SubmoduleEditDialog dialog;
    final GitRepoSnapshot status;
    final UnixPath submodule;
    final SubmoduleSyncAction action;

    EditSubmoduleRunnable(SubmoduleSyncAction actionArg0, SubmoduleEditDialog dialogArg1, GitRepoSnapshot statusArg2, UnixPath submoduleArg3) {
        action = actionArg0;
        dialog = dialogArg1;
        status = statusArg2;
        submodule = submoduleArg3;
    }


    @Override
    protected void onConfirmed() {
        // This is the checkbox state stored at affirmation, and true makes the task run an update
        // after syncing.
        boolean force = dialog.getLog();
        BaseOutputSource source = new BaseOutputSource(SubmoduleLabels.getSynchronizeSubmodulesText());
        action.context.getTaskQueue().execute(new SubmoduleUpdateTask(status, submodule, force, action.repository, action.callback), source);
    }
}
