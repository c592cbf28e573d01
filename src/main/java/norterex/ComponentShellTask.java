/*
 * Ties a ShellTask to a BaseDialog. The dialog's owner becomes the shell source, and the task
 * reports itself disposed once the dialog is disposed or no longer visible. Running work and
 * building shell adapters are left to ShellTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ComponentShellTask extends ShellTask {

    private final BaseDialog component;

    public ComponentShellTask(@NotNull final BaseDialog component) {
        // checkComponent runs inside the super call, so a null dialog fails with
        // IllegalArgumentException before getOwner is reached.
        super(checkComponent(component).getOwner());
        this.component = component;
    }

    private static BaseDialog checkComponent(final BaseDialog component) {

        if (component == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        return component;
    }

    @Override
    public boolean isDisposed() {
        return component.isDisposed() || !component.isVisible();
    }

    @Override
    @NotNull
    public DialogParent asShellSource() {
        DialogParent r = super.asShellSource();
        if (r == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return r;
        }
    }

    @Override
    public void runOnShell(@NotNull final EdtResult result) {
        if (result == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            super.runOnShell(result);
        }
    }
}
