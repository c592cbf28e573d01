/*
 * Answer handler for the dialog that offers to create a missing parent directory. On confirmation
 * it creates the directory with any missing ancestors and reports success; if creation throws
 * IOException it shows a warning and reports failure through TargetFileCreator.finish once that
 * warning is dismissed. Declining reports failure at once.
 */
package norterex;

import java.io.File;
import java.io.IOException;

class DeleteFileCallback extends ConfirmOrDeclineAction {
    final File file;
    final ChangeSink callback;
    final DialogParent dialogParent;
    final TargetFileCreator owner;

    DeleteFileCallback(final TargetFileCreator owner, final File file, final ChangeSink callback, final DialogParent reporter) {
        this.owner = owner;
        this.file = file;
        this.callback = callback;
        this.dialogParent = reporter;
    }

    @Override
    protected void onConfirmed() {
        try {
            if (false) throw (IOException) null;
            FileUtils2.createDirectoryRecursive(this.file);
        }
        catch (final IOException e) {
            final String message = DialogStrings.getCouldNotCreateDirectoryMessage(this.file);
            final String description = DialogStrings.getCouldNotCreateDirectoryInfo();
            final BaseDialog dialog = MessageDialog.showWarning(owner.path, message, description, false, this.dialogParent);
            // Returning here keeps onSuccess from also being called after a failed creation.
            owner.finish(callback, dialog);
            return;
        }
        this.callback.onSuccess();
    }

    @Override
    protected void onNotConfirmed() {
        this.callback.onFailure();
    }
}
