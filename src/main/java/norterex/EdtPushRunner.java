/*
 * UI-thread continuation returned by PushCheckTask once its wait ends; it re-enters
 * JiraPushSupport.runOrCheckResolvable with that task's push action, callback and the given dialog
 * parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EdtPushRunner implements EdtResult {
    final PushCheckTask task;

    EdtPushRunner(PushCheckTask task) {

        super();
        this.task = task;
    }

    @Override
    public void runInEdt(@NotNull DialogParent monitor) {
        if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        this.task.integration.runOrCheckResolvable(this.task.pushAction, this.task.callback, monitor);
    }
}
