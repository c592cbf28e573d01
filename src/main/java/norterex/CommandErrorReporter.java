/*
 * Shows a warning dialog for a failed command. Both report overloads funnel into reportAsync,
 * which defers dialog creation to the UI thread. There, createErrorDialog picks the message and
 * detail text.
 */
package norterex;

import java.io.IOException;

public final class CommandErrorReporter {
    public static void report(NorteRexException ex, boolean async, DialogParent window) {
        reportAsync(ex, async, window);
    }

    public static void report(IOException ex, boolean async, DialogParent window) {
        reportAsync(ex, async, window);
    }

    private static void reportAsync(Exception ex, boolean async, DialogParent window) {
        // createErrorDialog checks that it runs on the SWT thread, so the dialog is built inside
        // asyncExec and not on the caller's thread.
        UiThread.asyncExec(() -> {
            BaseDialog dialog = createErrorDialog(ex, "Command Failed", async, window);
            dialog.show(OptionHandler.DUMMY);
        });
    }

    private static BaseDialog createErrorDialog(Exception ex, String title, boolean async, DialogParent window) {
        UiThread.checkSwtThread();
        String exMessage = ex.getMessage();
        String exDetail = ex instanceof NorteRexException ? ((NorteRexException) ex).getDetail() : null;
        String message;
        String detail;

        // When a NorteRexException carries a detail, its message becomes the headline and the
        // detail goes below. Otherwise the generic headline is used and the exception message
        // becomes the detail; for example, an IOException with message "disk full" appears as the
        // detail.
        if (exDetail != null) {
            message = exMessage != null ? exMessage : "Executing a command has failed.";
            detail = exDetail;
        } else {
            message = "Executing a command has failed.";
            detail = exMessage;
        }

        MessageDialog dlg = MessageDialog.showWarning(title, message, detail, async, window);
        dlg.createButtons(new MarkupParser(false, false, false), new UrlMenuProvider());
        return dlg;
    }
}
