/*
 * Opens a native directory picker and passes the chosen directory to a callback. The last
 * selection is kept in one static field shared by every call. A later call without a starting
 * directory opens there.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DirectoryChooser {
  /**
   * Remembered last pick; read and written only on the SWT thread through these methods.
   */
  private static File last;

  public static void chooseDirectory(
      @Nullable File directory,
      @NotNull String message,
      DialogParent parent,
      ObjectConsumer callback
  ) {
    chooseDirectoryWithMessage(directory, DialogStrings.getDirectoryChooserTitle(), message, parent, callback);
  }

  public static void chooseDirectoryWithMessage(
      @Nullable File directory,
      @NotNull String dialogTitle,
      @NotNull String message,
      DialogParent parent,
      ObjectConsumer callback
  ) {
    // Must run on the SWT thread because it creates and opens SWT widgets.
    UiThread.checkSwtThread();

    if (directory == null) {
      directory = last;
    }

    Shell shell = parent.getShell();
    // Without a shell nothing is shown and the callback is never called.
    if (shell == null) {
      return;
    }

    Assertions.check(!shell.isDisposed());
    DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SHEET | SWT.PRIMARY_MODAL);
    dialog.setText(dialogTitle);
    dialog.setMessage(message);

    // A missing start path is replaced by its nearest existing ancestor; if none is found, no
    // filter path is set.
    directory = FileUtils2.findExistingAncestorDirectory(directory);
    if (directory != null) {
      dialog.setFilterPath(directory.getAbsolutePath());
    }

    String selectedDirectoryPath = dialog.open();
    // A null result means the user cancelled: there is no callback, and the remembered directory
    // stays unchanged.
    if (selectedDirectoryPath == null) {
      return;
    }

    File selectedDirectory = new File(selectedDirectoryPath);
    last = selectedDirectory;

    callback.consume(selectedDirectory);
  }

  public static File getLastDirectory() {
    return last;
  }

  public static void setLastDirectory(File last) {
    DirectoryChooser.last = last;
  }
}
