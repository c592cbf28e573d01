/*
 * Holds the active skin for one Display and uses a display listener to route SWT Skin events to
 * it, dropping the skin when the display is disposed. setSkin suspends and releases the old skin,
 * activates the new one and asks every shell to reskin.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SkinManager {
    private final Display display;
    private AbstractSkin currentSkin;

    public SkinManager(@NotNull Display display) {
        this.display = display;

        final Listener listener = event -> {
            if (event.type == SWT.Skin) {
                if (currentSkin != null) {
                    currentSkin.skin(event.widget);
                }
            } else if (event.type == SWT.Dispose) {
                // Clearing the skin on display disposal releases its cached colors.
                setSkin(null);
            }
        };
        display.addListener(SWT.Skin, listener);
        display.addListener(SWT.Dispose, listener);
    }

    public void setSkin(@Nullable AbstractSkin skin) {
        if (skin == currentSkin) {
            return;
        }
        if (currentSkin != null) {
            currentSkin.suspend();
            currentSkin.release();
        }
        currentSkin = skin;
        if (skin != null) {
            skin.activate(display);
        }
        // reskin with SWT.ALL makes SWT send Skin events for each shell and its descendants, which
        // the listener passes to the new skin.
        reskinShells();
    }

    private void reskinShells() {
        Shell[] shells = display.getShells();
        for (Shell shell : shells) {
            shell.reskin(SWT.ALL);
        }
    }
}
