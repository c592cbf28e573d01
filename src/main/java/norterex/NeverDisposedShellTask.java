/*
 * ShellTask whose isDisposed is always false; asShellSource and runOnShell only delegate to
 * ShellTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NeverDisposedShellTask extends ShellTask {
    public NeverDisposedShellTask(@NotNull DialogParent parent) {
        super(parent);
    }

    public boolean isDisposed() {
        return false;
    }

    @NotNull
    public DialogParent asShellSource() {
        DialogParent result = super.asShellSource();
        return result;
    }

    public void runOnShell(@NotNull EdtResult task) {
        super.runOnShell(task);
    }
}
