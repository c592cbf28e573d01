/*
 * Runs on the UI thread after an AccountLoadTask succeeds and reports the task's configuration and
 * operations to the task's listener as saved.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AccountLoadCallback implements EdtResult {
    final AccountLoadTask task;

    AccountLoadCallback(AccountLoadTask loadTask) {
        this.task = loadTask;
    }

    @Override
    public void runInEdt(@NotNull DialogParent r) {
        this.task.listener.onConfigurationSaved(this.task.configuration, this.task.operations);
    }
}
