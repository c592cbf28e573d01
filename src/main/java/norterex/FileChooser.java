/*
 * Shows an SWT open or save dialog and hands the chosen file to a FlushingConsumer. The dialog
 * starts in the folder of the suggested file, or else in DirectoryChooser's last folder, and each
 * chosen file updates that last folder. Without a FileAction the file goes straight to the
 * consumer; with one, the action decides, and a failure reopens the dialog through
 * FileChooserCompletion. A cancelled dialog or a parent with no shell ends in flush instead of
 * consume.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps an SWT FileDialog for opening or saving a file. A chosen file can
 * be passed through a FileAction before it is handed on.
 */
public final class FileChooser {

    private final FileFilter filter;
    private final boolean save;
    private final String title;
    private final FileAction action;

    /**
     * Factory for an open dialog; a null title falls back to DialogStrings' open-file title.
     */
    @NotNull
    public static FileChooser open(final @Nullable FileFilter extensions, final @Nullable FileAction action, final @Nullable String title) {
        final FileChooser chooser = new FileChooser(extensions, false, title, action);
        if (chooser == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return chooser;
    }

    /**
     * Factory for a save dialog, which also has the dialog ask before overwriting an existing
     * file.
     */
    @NotNull
    public static FileChooser save(final @Nullable FileFilter extensions, final @Nullable FileAction action, final @Nullable String title) {
        final FileChooser chooser = new FileChooser(extensions, true, title, action);
        if (chooser == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return chooser;
    }

    private FileChooser(final @Nullable FileFilter filter, final boolean save, final @Nullable String title, final @Nullable FileAction action) {
        this.filter = filter;
        this.save = save;
        this.title = (title != null) ? title : (save ? DialogStrings.getSaveFileTitle() : DialogStrings.getOpenFileTitle());
        this.action = action;
    }

    /**
     * Shows the dialog and consumes a chosen file.
     */
    public void chooseFile(@Nullable final File willBeOpenedOrSaved, @NotNull final DialogParent parent, final ObjectConsumer onChosen) {
        if (parent == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        final ConsumerCallbackAdapter callback = new ConsumerCallbackAdapter(this, onChosen);
        this.showDialog(willBeOpenedOrSaved, parent, callback);
    }

    /**
     * Shows the dialog and consumes the chosen file, if any.
     */
    public void showDialog(@Nullable final File willBeOpenedOrSaved, @NotNull final DialogParent parent, final FlushingConsumer onChosen) {
        if (parent == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        final Shell shell = parent.getShell();
        // Without a shell there is no window to parent the dialog, so the consumer is flushed as
        // if the user cancelled.
        if (shell == null) {
            onChosen.flush();
            return;
        }
        final int style = SWT.PRIMARY_MODAL | (this.save ? SWT.SAVE : SWT.OPEN);
        final FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(this.title);
        if (this.filter != null) {
            final String extension = this.filter.getPattern();
            final String text = this.filter.getDescription();

            // A pattern that already matches everything is offered alone; any other gets an extra
            // "All files" entry, so any file can still be picked. Example: with *.txt and
            // Platform2.isWindows() true, the filters are *.txt and *.*.
            if (extension.equals("*.*") || extension.equals("*")) {
                dialog.setFilterExtensions(new String[]{extension});
                dialog.setFilterNames(new String[]{text});
            }
            else {
                final String allFilesExt = Platform2.isWindows() ? "*.*" : "*";
                dialog.setFilterExtensions(new String[]{extension, allFilesExt});
                dialog.setFilterNames(new String[]{text, "All files"});
            }
        }
        // Starts in the nearest existing ancestor of the suggested file's folder, or of the last
        // folder when no file is suggested; if none exists the dialog's default folder stays.
        final File dir = FileUtils2.findExistingAncestorDirectory(willBeOpenedOrSaved != null ? willBeOpenedOrSaved.getParentFile() : DirectoryChooser.getLastDirectory());
        if (dir != null) {
            dialog.setFilterPath(dir.getAbsolutePath());
        }
        if (willBeOpenedOrSaved != null) {
            dialog.setFileName(willBeOpenedOrSaved.getName());
        }
        dialog.setOverwrite(this.save);
        final String filename = dialog.open();
        // A null result means the user cancelled.
        if (filename == null) {
            onChosen.flush();
            return;
        }
        final File file = new File(filename);
        // Remembered so the next dialog without a suggested file opens in this folder.
        DirectoryChooser.setLastDirectory(file.getParentFile());

        if (this.action == null) {
            onChosen.consume(file);
            return;
        }

        // On failure this completion shows the dialog again with the chosen file suggested, so the
        // user can pick another; on success the file is consumed.
        final ChangeSink callback = new FileChooserCompletion(this, onChosen, file, parent);
        int index = 0;
        this.action.resolve(file, false, parent, callback);
    }
}
