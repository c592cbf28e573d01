/*
 * Binds Ctrl+Shift+F4 through ShortcutBuilder and, when run, calls the DockManager's
 * hideFocusedKey; registerShortcut is static so the binding is declared without an instance.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class RegisterShortcutAction extends UiAction {
    public static void registerShortcut(@NotNull ShortcutBuilder shortcuts) {
        shortcuts.keyStrokes(SWT.CTRL | SWT.SHIFT, SWT.F4, 0, 0);
    }

    @NotNull
    private final DockManager host;

    public RegisterShortcutAction(@NotNull DockManager host) {
        this.host = host;
    }

    @Override
    protected void executeAction() {
        host.hideFocusedKey();
    }
}
