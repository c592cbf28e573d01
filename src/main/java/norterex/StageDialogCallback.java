/*
 * When confirmed, stages the paths the dialog captured by calling the task's StageAction with the
 * task's context.
 */
package norterex;

class StageDialogCallback extends ConfirmOrDeclineAction {

    final StageDialog dialog;
    final StageTask task;

    StageDialogCallback(StageTask stageTask, StageDialog stageDialog) {
        task = stageTask;
        dialog = stageDialog;
    }

    @Override
    protected void onConfirmed() {
        task.action.runStageOperation(dialog.getSelectedPaths(), task.context);
    }
}
