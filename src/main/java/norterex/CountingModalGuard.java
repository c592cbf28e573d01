package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog parent shared by the parts of one command run, such as its transports and its hanging
 * process check, so the dialogs they open during the run all go to the same parent.
 */
public class CountingModalGuard implements DialogParent {
    private final DialogParent parent;

    public CountingModalGuard(@NotNull DialogParent parent) {
        this.parent = parent;
    }

    @Override
    @Nullable
    public Shell getShell() {
        return parent.getShell();
    }

    @Override
    public boolean isRoot() {
        return parent.isRoot();
    }

    @Override
    public boolean accepts(@NotNull BaseDialog dialog) {
        return parent.accepts(dialog);
    }

    @Override
    public void onDialogDisposed(@NotNull BaseDialog dialog) {
        parent.onDialogDisposed(dialog);
    }
}
