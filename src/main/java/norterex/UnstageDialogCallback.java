package norterex;

/**
 * When confirmed, passes the dialog's checked paths to the task's UnstageAction, which queues an
 * UnstageOperation in the task's context.
 */
class UnstageDialogCallback extends ConfirmOrDeclineAction {

    final StageDialog dialog;
    final UnstageTask task;

    UnstageDialogCallback(UnstageTask unstageTask, StageDialog stageDialog) {
        task = unstageTask;
        dialog = stageDialog;
    }

    @Override
    protected void onConfirmed() {
        task.action.runUnstageOperation(dialog.getSelectedPaths(), task.context);
    }
}
