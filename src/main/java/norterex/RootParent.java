/*
 * Root dialog parent of a DialogStack. It has no shell of its own, so getShell returns whatever
 * application-modal leaf shell findActiveShell finds, or null. It accepts every dialog.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RootParent implements DialogParent {
    final DialogStack owner;

    /**
     * Private constructor. DialogStack creates instances through the two-argument constructor.
     */
    private RootParent(DialogStack stack) {
        this.owner = stack;
    }

    @Nullable
    @Override
    public Shell getShell() {
        UiThread.checkSwtThread();
        return owner.findActiveShell();
    }

    @Override
    public boolean isRoot() {
        return true;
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

    /**
     * The second argument is ignored, and the call just delegates.
     */
    RootParent(DialogStack stack, ShellParent ignored) {
        this(stack);
    }
}
