/*
 * Builds the warning shown by ResetSubmoduleTask when the submodule HEAD is unreachable. The task
 * calls wasConfirmed on it to decide whether to reset, and the dialog uses the task's
 * dialogParent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetWarningDialog extends DialogTask {
    final ResetSubmoduleTask owner;

    ResetWarningDialog(ResetSubmoduleTask ownerTaskArg0) {
        owner = ownerTaskArg0;
    }


    @Override
    @NotNull
    protected BaseDialog createDialog() {
        CheckboxDialog result = new CheckboxDialog(SubmoduleLabels.getResetSubmoduleText(), "Do you want to reset even the HEAD commit won't be accessible anymore?", "The submodule HEAD is not reachable from any ref. After resetting, it will be hard to access this commit.", "Reset", true, null, owner.dialogParent);

        return result;
    }
}
