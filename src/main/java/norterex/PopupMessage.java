/*
 * Shows a short read-only text popup in an undecorated, disabled child shell of the given widget's
 * shell, placed by a PopupPlacement or beside the mouse, and later removes it. The shell is kept
 * in popupShell, which a dispose listener clears, so only one popup exists at a time. The helper
 * classes read this field to act on the popup. PopupCloseFilter closes it when another widget is
 * activated. After the duration, a PopupFadeOut fades and disposes it; for mouse-following popups
 * a PopupDismissTask first slides the shell back to its computed location.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A non-intrusive floating text message that can be used to give
 * visual feedback without disturbing text input caret.
 *
 */
public final class PopupMessage {

    /**
     * Non-null exactly while a popup shell exists; the shell's dispose listener resets it to null.
     */
    Shell popupShell;

    public PopupMessage() {
    }

    /**
     * Tooltips last two seconds and run the callback after the fade-out completes.
     */
    public void showTooltip(@NotNull String message, @NotNull PopupPlacement placement, boolean followMouse,
        @NotNull Control basisWidget, @NotNull Runnable callback)
    {
        showPopup(message, "tooltip", 2, placement, followMouse, basisWidget, callback);
    }

    public void showSuccess(@NotNull String message, int durationSeconds, @NotNull PopupPlacement placement,
        @NotNull Control basisWidget)
    {
        showPopup(message, "popup.success", durationSeconds, placement, false, basisWidget, null);
    }

    public void showFailure(@NotNull String message, int durationSeconds, @NotNull PopupPlacement placement,
        @NotNull Control basisWidget)
    {
        showPopup(message, "popup.failure", durationSeconds, placement, false, basisWidget, null);
    }

    /**
     * Disposing fires the dispose listener, which clears popupShell.
     */
    public void dismiss() {
        if (popupShell == null) {
            return;
        }
        popupShell.dispose();
    }

    public boolean isShowing() {
        return popupShell != null;
    }

    private void showPopup(@NotNull String text, String skinclass, int durationSeconds,
        @NotNull PopupPlacement placement, boolean followMouse, @NotNull Control basisWidget,
        @Nullable Runnable callback)
    {
        // A second request while a popup is showing is ignored rather than replacing the current
        // popup.
        if (popupShell != null) {
            return;
        }

        final int ALPHA_INITIAL = 254;

        Display display = basisWidget.getDisplay();

        // create
        popupShell = new Shell(basisWidget.getShell(), Platform2.isLinux() ? SWT.ON_TOP | SWT.TOOL : SWT.NO_TRIM);
        ThemeHelper.setSkinClass(skinclass, popupShell);
        popupShell.setLayout(new FillLayout());
        if (!Platform2.isLinux()) {
            popupShell.setAlpha(ALPHA_INITIAL);
        }
        // A disabled shell receives no mouse or keyboard input.
        popupShell.setEnabled(false);
        popupShell.addListener(SWT.Dispose, event -> popupShell = null);

        display.addFilter(SWT.Activate, new PopupCloseFilter(this, display));

        // fill
        StyledText popupText = new StyledText(
            popupShell, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);
        popupText.setFont(UiThread.getEventQueue().getSystemFont());
        popupText.setText(text);
        // Removing the caret keeps the popup text from showing an insertion point.
        popupText.setCaret(null);

        // The margin grows with the DPI factor, e.g. 5 + 2 = 7 pixels at a factor of 2.
        int decoMargin = 5 + DpiUtil.getDpiFactor(display);
        popupText.setMargins(decoMargin, decoMargin, decoMargin, decoMargin);

        ThemeHelper.setSkinClass("inherit", popupText);

        // size
        Point size = Layouts.computeSizeDefault(popupShell);

        Point location = placement.computePosition(size, DpiUtil.getAbsoluteBounds(basisWidget), display);

        // move to position
        Point location2 = new Point(location.x, location.y);
        if (followMouse) {
            Point cursor = display.getCursorLocation();

            // Centers the popup horizontally on the cursor, with its bottom edge at the cursor.
            location.x = cursor.x - (size.x / 2);
            location.y = cursor.y - size.y;
        }

        popupShell.setBounds(location.x, location.y, size.x, size.y);
        popupShell.setVisible(true);

        PopupFadeOut popupFadeOut = new PopupFadeOut(this, callback);
        if (followMouse) {
            // durationSeconds is converted to milliseconds for the timer.
            UiThread.timerExec(durationSeconds * 1000, () -> {
                if (popupShell == null || popupShell.isDisposed()) {
                    return;
                }

                // move the popup back to its computed location, then fade it out
                PopupDismissTask task = new PopupDismissTask(PopupMessage.this, popupFadeOut);
                task.moveShell(popupShell, location2);
            });
        } else {
            UiThread.timerExec(durationSeconds * 1000, popupFadeOut);
        }
    }

}
