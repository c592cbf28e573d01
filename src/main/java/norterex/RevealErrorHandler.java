/*
 * Reveals files through FileRevealer with the given task context; when revealing fails, it shows
 * an asynchronous error dialog over the stored dialog parent, giving the exception message as the
 * reason.
 */
package norterex;

import java.io.File;
import java.io.IOException;

class RevealErrorHandler extends FileRevealer {
    final DialogParent dialogParent;
    final IgnoreFileCommand owner;

    RevealErrorHandler(IgnoreFileCommand command, TaskContext taskContext, DialogParent r) {
        super(taskContext);
        owner = command;
        dialogParent = r;
    }

    @Override
    protected void onRevealFailed(IOException exception, File file) {
        Dialogs.showErrorAsync(IgnoreStrings.getEditIgnoreTitle(), "Could not reveal the selected Git ignore file.", "Reason: " + exception.getMessage(), false, dialogParent);
    }
}
