/*
 * Ties a ShellTask to an AbstractWindow and to an explicitly given DialogParent, which becomes the
 * shell source. Unlike the dialog variant, disposal tracks only the window's disposed state, not
 * its visibility. Running work and shell adapters come from ShellTask unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ControlShellTask extends ShellTask {

    private final AbstractWindow control;

    public ControlShellTask(@NotNull final AbstractWindow control, @NotNull final DialogParent parent) {
        // Java runs no statements before super, so both arguments are checked inside the call;
        // checkArgs then passes the parent through as the shell source.
        super(checkArgs(control, parent));
        this.control = control;
    }

    private static DialogParent checkArgs(final AbstractWindow control, final DialogParent parent) {

        if (control == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        if (parent == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        return parent;
    }

    @Override
    public boolean isDisposed() {
        return control.isDisposed();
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
