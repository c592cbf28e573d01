/*
 * Dialog task that shows an install error as a retry-or-exit dialog titled and parented by the
 * owning update window; callers read the choice from getOption.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class InstallErrorTask extends DialogTask {

    final String title;
    final String message;
    final UpdateWindow owner;

    InstallErrorTask(UpdateWindow owner, String title, String message) {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    @Override
    protected @NotNull BaseDialog createDialog() {
        return new RetryExitDialog(owner.title, title, message, owner.dialogParent);
    }
}
