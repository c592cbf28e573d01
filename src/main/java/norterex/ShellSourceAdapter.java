/*
 * Presents a ShellTask as a DialogParent that checks the task's disposed state on each call. Once
 * the task is disposed, getShell gives null and accepts gives false; otherwise both defer to the
 * task's shell source. isRoot always answers false, and disposal notices are forwarded even after
 * the task is disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellSourceAdapter implements DialogParent {

    final ShellTask owner;

    ShellSourceAdapter(final ShellTask owner) {
        this.owner = owner;
    }

    @Override
    public Shell getShell() {
        return (owner.isDisposed() ? null : owner.shellSource.getShell());
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean accepts(@NotNull final BaseDialog component) {
        if (component == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        return !owner.isDisposed() && owner.shellSource.accepts(component);
    }

    @Override
    public void onDialogDisposed(@NotNull final BaseDialog component) {
        if (component == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        owner.shellSource.onDialogDisposed(component);
    }
}
