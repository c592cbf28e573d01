/*
 * Base for tasks that run UI work against one fixed DialogParent. runOnShell first calls
 * UiThread.checkNoSwtThread, then queues the work through UiThread.asyncExecUnless with the task
 * itself as the second argument. The queued code hands the raw shell source, not an adapter, to
 * the result. asShellSource wraps the task in a ShellSourceAdapter that checks disposal on every
 * call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class ShellTask implements Disposable, EdtHolder {

    final DialogParent shellSource;

    protected ShellTask(@NotNull final DialogParent shellSource) {
        if (shellSource == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        this.shellSource = shellSource;
    }

    @Override
    public void runOnShell(@NotNull final EdtResult result) {
        if (result == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        UiThread.checkNoSwtThread();

        UiThread.asyncExecUnless(() -> {
            if (result == null) {
                throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
            }

            result.runInEdt(shellSource);
        }, this);
    }

    @Override
    @NotNull
    public DialogParent asShellSource() {
        // A fresh adapter is made on each call; its only state is this task.
        final ShellSourceAdapter adapter = new ShellSourceAdapter(this);
        if (adapter == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return adapter;
        }
    }
}
