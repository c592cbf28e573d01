/*
 * Scan step for unstaging. After the base task scans the changeset with the action's filter,
 * handleResult either warns that no staged files were found or opens the shared StageDialog under
 * the "git.unstage" settings key with the unstage icon. Its callback unstages the checked paths
 * through action and context, which are package fields for that reason.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UnstageTask extends ScanFilesTask {

    final ViewActionContext context;
    final UnstageAction action;

    UnstageTask(UnstageAction unstageAction, FileStatusFilter selectionFilter, Changeset changeset, TrackingSettings fileSource, ViewActionContext actionContext) {
        super(selectionFilter, changeset, fileSource);
        action = unstageAction;
        context = actionContext;
    }

    @Override
    protected void handleResult(@NotNull StatusResult2 result, DialogParent parent) {
        if (result.isEmpty()) {
            // An empty result gets a warning and no dialog, so no unstage operation is queued.
            Dialogs.showWarningAsync(AppLocations.getSecondaryPath(), UnstageStrings.getNoFilesMessage(),
                    UnstageStrings.getNoMatchMessage(), false, context.getDialogParent());
        } else {
            StageDialog dialog = new StageDialog(AppLocations.getSecondaryPath(), UnstageStrings.getDescription(),
                    UnstageStrings.getSelectionPrompt(), UnstageStrings.getTitle(),
                    result, action.settings, "git.unstage", Icons.unstage(), context.getDialogParent());
            dialog.show(new UnstageDialogCallback(this, dialog));
        }
    }
}
