package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Debug aid of the installation updater: before it starts a process it names the executable in a
 * prompt, so the launch can be followed step by step. It is shown only when
 * "installation.showConfirmationBeforeExec" is set.
 */
final class ExecConfirmation {
    @NotNull
    private final String executable;

    ExecConfirmation(@NotNull String executable) {
        this.executable = executable;
    }

    /**
     * Shows the prompt on the UI thread and returns when it has been closed.
     */
    void show() {
        UiThread.syncExec(() -> {
            Shell shell = new Shell(Display.getDefault(), SWT.ON_TOP);
            try {
                MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                box.setText(InstallationUpdater.title);
                box.setMessage("About to execute:\n" + executable);
                box.open();
            } finally {
                shell.dispose();
            }
        });
    }
}
