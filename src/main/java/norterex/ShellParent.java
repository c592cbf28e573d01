/*
 * Dialog parent bound to one registered shell. getShell first prefers the display's active
 * application-modal shell, then the deepest modal child of its own shell, then that shell itself.
 * It returns null only when no such active shell exists and its own shell is disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellParent implements DialogParent {
    final Shell shell;
    final DialogStack owner;

    ShellParent(DialogStack stack, Shell shell) {
        this.owner = stack;
        this.shell = shell;
    }

    @Override
    public Shell getShell() {
        UiThread.checkSwtThread();
        // An application-modal shell anywhere on the display wins over this shell's own children,
        // so new dialogs stack on top of it.
        Shell activeShell = owner.findActiveShell();
        if (activeShell != null) {
            return activeShell;
        } else if (shell.isDisposed()) {
            return null;
        } else {
            // For example, a shell with modal child D returns D, and a shell with no modal child
            // returns itself.
            Shell result = DialogStack.access$100(owner, shell);
            if (result != null) {
                Assertions.check(!result.isDisposed());
                return result;
            } else {
                return shell;
            }
        }
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean accepts(@NotNull BaseDialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return true;
        }
    }

    @Override
    public void onDialogDisposed(@NotNull BaseDialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }
}
