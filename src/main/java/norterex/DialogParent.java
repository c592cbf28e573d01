/*
 * Describes a place dialogs open from: its shell, whether it is the root, acceptance of a dialog,
 * and a disposal notice.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DialogParent {
    @Nullable
    Shell getShell();

    boolean isRoot();

    boolean accepts(@NotNull BaseDialog dialog);

    void onDialogDisposed(@NotNull BaseDialog dialog);
}
