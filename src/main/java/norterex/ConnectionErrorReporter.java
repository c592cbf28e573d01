/*
 * Shows a connection failure as an error dialog on the UI thread. The dialog is titled with the
 * clone label, names the repository of the task that failed, and shows the message assembled by
 * ConnectionCheckTask as detail text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConnectionErrorReporter implements EdtResult {
    final StringBuilder message;
    final ConnectionCheckTask owner;

    ConnectionErrorReporter(ConnectionCheckTask task, StringBuilder message) {
        owner = task;
        this.message = message;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        // The builder is read only here, after the background check has finished filling it.
        MessageDialog dialog = MessageDialog.showError(CloneTexts.getLabel(), 
                                                                            "Could not connect to the repository '" + owner.repository.asString() + "'.", 
                                                                            message.toString(), 
                                                                            false, parent);

        dialog.createButtons(new MarkupParser(false, false, false), new UrlMenuProvider());
        dialog.show(OptionHandler.DUMMY);
    }
}
