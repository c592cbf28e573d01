/*
 * Dialog task whose dialog is an information message naming the command about to be executed and
 * pointing to the log, attached to the display's root window.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UpdaterExecutionDialog extends DialogTask {
    final String command;

    UpdaterExecutionDialog(String command) {
        super();
        this.command = command;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        return MessageDialog.showInfo("Updater",
            "Going to execute '" + command + "'.",
            "See log full details.", false,
            UiThread.getDisplay().getRootParent());
    }
}
