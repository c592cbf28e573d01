/*
 * Routes events from a dialog's shell to that dialog. Types 10 and 11 save its settings while it
 * is visible, and type 26 brings it forward and runs onOpened once. Type 21 is vetoed and turned
 * into onCancel, traversal with detail 2 is blocked, and key events matching the cancel style also
 * call onCancel.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DialogEventFilter implements Listener {
    final BaseDialog dialog;

    /**
     * True until the first type-26 event, so onOpened runs at most once for each filter even
     * though the shell can be activated many times.
     */
    private boolean firstShow;

    DialogEventFilter(BaseDialog dialog) {
        this.dialog = dialog;
        this.firstShow = true;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == 10 || event.type == 11) {
            if (!dialog.shell.isVisible()) {
                return;
            }
            dialog.saveSettings(dialog.shell);
        } else if (event.type == 26) {
            DockIconHandler.bringToFront(dialog.shell);
            if (!firstShow) {
                return;
            }

            firstShow = false;

            try {
                // The static flag is set only while onOpened runs, and the inner finally clears it
                // even if onOpened throws. The exception is then reported through Assertions
                // instead of escaping the listener.
                BaseDialog.deferredShow = true;

                try {
                    dialog.onOpened();
                } finally {
                    BaseDialog.deferredShow = false;
                }
            } catch (Exception e) {
                Assertions.exception(e);
            }
        } else if (event.type == 21) {
            // Vetoing the close leaves the actual closing to onCancel.
            event.doit = false;

            try {
                dialog.onCancel();
            } catch (Exception e) {
                Assertions.exception(e);
            }
        } else if (event.type == 31) {
            if (event.detail == 2) {
                event.doit = false;
            } else {
                event.doit = true;
            }
        } else if (event.type == 1 && event.doit) {
            // On Mac DEFAULT_STYLE also counts as cancel. Resetting type to 0 along with doit
            // keeps the key from being handled further as a key-down.
            if (BaseDialog.PLAIN_STYLE.matches(event) || Platform2.isMac() && BaseDialog.DEFAULT_STYLE.matches(event)) {
                event.doit = false;
                event.type = 0;
                dialog.onCancel();
            }
        }
    }
}
