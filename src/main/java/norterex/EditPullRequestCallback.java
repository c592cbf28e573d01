/*
 * Result of the edit runner: runInEdt builds EditPullRequestDialog from the action's pull request
 * and window state and the loaded user directory, and wires its confirmation to an
 * EditPullRequestTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditPullRequestCallback implements EdtResult {
    final UserDirectory details;
    final EditPullRequestAction action;

    EditPullRequestCallback(EditPullRequestAction action, UserDirectory details) {
        this.action = action;
        this.details = details;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        if(parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The parent passed in is used for both the dialog and the task.
        EditPullRequestDialog dialog = new EditPullRequestDialog(this.action.pullRequest, this.details, this.action.options, parent);
        dialog.show(new EditPullRequestTask(this, parent, dialog));
    }
}
