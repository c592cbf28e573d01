package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class CompletionPopupController extends CompletionPopup {
    final Display display;
    final Control targetControl;
    final TextKeyHandler keyHandler;

    CompletionPopupController(TextKeyHandler keyHandler, Control shell, Display display, Control targetControl) {
        super(shell);

        this.keyHandler = keyHandler;
        this.display = display;
        this.targetControl = targetControl;
    }

    @Override
    protected void install(AcceleratorTable table) {
        keyHandler.install(table);
    }

    @Override
    protected void removeListeners() {
        // The same filter was registered for these three event types and is removed for each.
        display.removeFilter(SWT.FocusOut, keyHandler.eventFilter);
        display.removeFilter(SWT.KeyDown, keyHandler.eventFilter);
        display.removeFilter(SWT.Traverse, keyHandler.eventFilter);

        // Clearing handler lets the deferred refresh in select see that the popup is gone.
        keyHandler.handler = null;
    }

    @Override
    protected void select(@NotNull CompletionItem selection, @NotNull CompletionSnapshot source) {
        // If handleEdit returns true it has dealt with the selection itself, and no text is
        // replaced.
        if (keyHandler.handleEdit(selection, source, this)) {
            return;
        }

        String text = selection.getText();
        int prefixLength = selection.getLength();
        int start = source.start;
        int end = source.end;

        // Redraw is turned off while the text is replaced to avoid flicker, and finally turns it
        // back on even if the replace fails.
        targetControl.setRedraw(false);

        try {
            keyHandler.control.replaceRange(text, prefixLength, start, end);
        } finally {
            targetControl.setRedraw(true);
        }

        if (keyHandler.acceptsText(text)) {
            // The refresh is deferred until the replacement has settled. It is skipped if the
            // popup was disposed in the meantime.
            UiThread.asyncExecUnlessDisposed(() -> {
                if (keyHandler.handler == null) {
                    return;
                }

                if ((Platform2.isLinux()) && (keyHandler.handler != null)) {
                    // on Linux the popup is closed and a new one is opened
                    keyHandler.handler.close();
                    keyHandler.refreshPopup(true);
                } else {
                    keyHandler.refreshPopup(false);
                }
            }, targetControl);
        } else {
            // For text that is not accepted, the popup closes right after inserting.
            keyHandler.handler.close();
        }
    }

}
