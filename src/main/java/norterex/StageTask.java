/*
 * Scan step for staging. After the base task scans the changeset with the given filter,
 * handleResult either shows a warning when nothing matched or opens StageDialog on the result
 * under the "git.stage" settings key. The dialog's callback then stages the checked paths through
 * action and context, which are package fields for that reason.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StageTask extends ScanFilesTask {

    final ViewActionContext context;
    final StageAction action;

    StageTask(StageAction stageAction, FileStatusFilter selectionFilter, Changeset changeset, TrackingSettings fileSource, ViewActionContext actionContext) {
        super(selectionFilter, changeset, fileSource);
        action = stageAction;
        context = actionContext;
    }

    @Override
    protected void handleResult(@NotNull StatusResult2 result, DialogParent parent) {
        if (result.isEmpty()) {
            // An empty result gets a warning and no dialog, so the stage operation never runs with
            // nothing selected.
            Dialogs.showWarningAsync(AppLocations.getSecondaryPath(), StageStrings.getNoFilesMessage(),
                    StageStrings.getNoMatchMessage(), false, context.getDialogParent());
        } else {
            StageDialog dialog = new StageDialog(AppLocations.getSecondaryPath(), StageStrings.getDescription(),
                    StageStrings.getSelectionPrompt(), StageStrings.getTitle(),
                    result, action.settings, "git.stage", Icons.stage(), context.getDialogParent());
            dialog.show(new StageDialogCallback(this, dialog));
        }
    }
}
