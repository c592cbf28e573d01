/*
 * Binds Shift+F11 and, when run, calls the DockManager's toggleFocusedKey; the static
 * registerShortcut declares the key without needing an instance.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class ToggleShortcutAction extends UiAction {
    public static void registerShortcut(@NotNull ShortcutBuilder shortcuts) {
        shortcuts.keyStrokes(SWT.SHIFT, SWT.F11, 0, 0);
    }

    @NotNull
    private final DockManager host;

    public ToggleShortcutAction(@NotNull DockManager host) {
        this.host = host;
    }

    @Override
    protected void executeAction() {
        host.toggleFocusedKey();
    }
}
