/*
 * FileAction that checks a chosen target file and answers through a ChangeSink. A directory is
 * rejected with a warning followed by failure; when the parent folder exists the answer is
 * success, with async set only after confirming an overwrite of an existing file; a missing parent
 * is offered for creation in a dialog answered by DeleteFileCallback. The path string is passed as
 * first argument to each dialog it shows.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A FileAction that checks a target file: rejects directories, offers to create
 * a missing parent directory and asks before using an existing file.
 */
public final class TargetFileCreator implements FileAction {

    final String path;

    public static FileAction create(final String path) {
        return new TargetFileCreator(path);
    }

    /**
     * A missing file succeeds at once; an existing one needs confirmation in an overwrite dialog,
     * whose answer CompletionForwarder turns into success or failure.
     */
    public static void ensureFile(final File file, final String path, final DialogParent parent, final ChangeSink callback) {
        if (!file.exists()) {
            callback.onSuccess();
            return;
        }

        final String message = DialogStrings.getFileExistsMessage(file);
        final String description = DialogStrings.getFileExistsInfo();
        final String buttonLabel = DialogStrings.getOverwriteButton();
        final CheckboxDialog dialog = new CheckboxDialog(path, message, description, buttonLabel, true, null, parent);

        dialog.show(new CompletionForwarder(callback));
    }

    private TargetFileCreator(@NotNull final String path) {
        this.path = path;
    }

    @Override
    public void resolve(@NotNull final File file, final boolean async, @NotNull final DialogParent parent, @NotNull final ChangeSink callback) {
        final File absoluteFile = file.getAbsoluteFile();
        if (absoluteFile.isDirectory()) {
            final String message = DialogStrings.getDirectorySpecified();
            final String description = DialogStrings.getDirectorySpecifiedInfo();
            final BaseDialog dialog = MessageDialog.showWarning(path, message, description, false, parent);
            finish(callback, dialog);
            return;
        }

        final File parentFile = absoluteFile.getParentFile();
        // With async false the file's own existence is not checked.
        if (parentFile.exists()) {
            if (!async) {
                callback.onSuccess();
            }
            else {
                ensureFile(absoluteFile, this.path, parent, callback);
            }
            return;
        }

        final String message = DialogStrings.getCreateDirectoryMessage(parentFile);
        final String description = DialogStrings.getCreateDirectoryInfo();
        final String label = DialogStrings.getCreateButton();
        final CheckboxDialog dialog = new CheckboxDialog(path, message, description, label, false, null, parent);
        dialog.show(new DeleteFileCallback(this, parentFile, callback, parent));
    }

    /* package */ void finish(final ChangeSink callback, final BaseDialog dialog) {
        // Failure is reported only after the user dismisses the dialog, whatever the answer.
        dialog.show((OptionHandler) result -> callback.onFailure());
    }
}
